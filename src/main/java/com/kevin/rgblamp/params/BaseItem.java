/*
 * Empty class with no fields or methods.
 */
package com.kevin.rgblamp.params;

public class BaseItem {
}
