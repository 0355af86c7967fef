/*
 * Converts colours between RGB and an HSL form whose three components are each scaled to 0..255.
 * restoreColor chains the two conversions: RGB2HSL, then HSL2RGB with a new lightness. Both
 * conversions write into a caller-supplied array of at least three ints and clamp each component
 * before truncating it.
 */
package com.kevin.rgblamp.tools;

import android.graphics.Color;
import android.util.Log;

public class ColorTools {

    /**
     * For example, pure red (255,0,0) gives max 1 and min 0, so hue is 0, saturation is 1 and
     * lightness is 0.5, and the result is 0,255,127.
     */
    public static void RGB2HSL(int r,int g,int b,int[] result){
        float h =0.0f;
        float s =0.0f;
        float l =0.0f;
        float max=0.0f;
        float min=0.0f;
        //归一化
        float red = r/255f;
        float green = g/255f;
        float blue = b/255f;
        max = Math.max(Math.max(red, green), blue);
        min = Math.min(Math.min(red, green), blue);

        float l_temp = max+min;
        float s_temp = max-min;

        Log.d("zll","666666 rgb2hsl rgb "+r+" "+g+" "+b);

        //计算H值
        if( s_temp==0){
            h = 0;
        }else if( max==red && green>=blue ){
            h = 60*(green-blue)/s_temp;
        }else if( max==red && green<blue   ){
            // Adding 360 wraps the negative angle that occurs when red is largest and blue exceeds
            // green.
            h = 60*(green-blue)/s_temp+360;
        }else if( max==green ){
            h = 60*(blue-red)/s_temp +120;
        }else if( max==blue ){
            h = 60*(red-green)/s_temp+240;
        }

        float l_temp2 = l_temp/2;
        if( l_temp2==0 || s_temp==0 ){
            s = 0;
        }else if( 0<l_temp2 && l_temp2<=0.5f){
            s = s_temp/l_temp;
        }else if( l_temp2>0.5f){
            s = s_temp/(2-l_temp);
        }
        l = l_temp2;
        if( h>360) h=360;
        else if( h<0 )h=0;
        // Hue becomes a fraction of a full turn so that it shares the 0..255 scale with saturation
        // and lightness.
        h/=360;

        if( s>1 ) s=1;
        else if( s<0)s=0;

        if( l>1 ) l=1;
        else if( l<0 ) l=0;

        result[0] = (int)(255*h);
        result[1] = (int)(255*s);
        result[2] = (int)(255*l);
        Log.d("zll","777777 rgb2hsl hsl "+result[0]+" "+result[1]+" "+result[2]);
    }

    /**
     * The red and blue channels sample the hue a third of a turn on either side of green.
     */
    public static void HSL2RGB(int h, int s, int l, int[] result) {
        Log.d("zll","777777 hsl2rgb hsl "+h+" "+s+" "+l);
        float fh = h/255f;
        float fs = s/255f;
        float fl = l/255f;
        float r, g, b;
        if (s != 0) {
            float v2;
            if (fl < 0.5f) {
                v2 = fl * (1 + fs);
            } else {
                v2 = (fl + fs) - (fs * fl);
            }

            float v1 = 2 * fl - v2;

            r = 255 * Hue_2_RGB(v1, v2, fh + 0.3333333f);
            g = 255 * Hue_2_RGB(v1, v2, fh);
            b = 255 * Hue_2_RGB(v1, v2, fh - 0.3333333f);
        } else {
            // Zero saturation gives a grey in which all three channels equal the lightness.
            g = b = fl * 255;
            r= b;
        }

        if( r>255 ) r=255;
        else if( r<0 )r=0;
        result[0] = (int)(r);

        if( g>255 ) g=255;
        else if( g<0 )g=0;
        result[1] = (int)(g);


        if( b>255 ) b=255;
        else if( b<0 )b=0;
        result[2] = (int)(b);
        Log.d("zll","666666 hsl2rgb rgb "+result[0]+" "+result[1]+" "+result[2]);
    }

    // Maps a hue offset to a single channel value in the range [v1, v2]
    private static float Hue_2_RGB( float v1, float v2, float vh )
    {
        // The ±1/3 offsets can leave 0..1, so they are wrapped back into that range.
        if ( vh < 0 ) vh += 1;
        if ( vh > 1 ) vh -= 1;
        // The curve is piecewise: it ramps up over the first sixth, holds at v2 until one half,
        // ramps down until two thirds, and is v1 after that.
        if ( ( 6 * vh ) < 1 ) return ( v1 + ( v2 - v1 ) * 6 * vh);
        if ( ( 2 * vh ) < 1 ) return ( v2 );
        if ( ( 3 * vh ) < 2 ) return ( v1 + ( v2 - v1 ) * ( ( 2 / 3f ) - vh ) * 6 );
        return v1;
    }

    /**
     * Keeps newColor's hue and saturation but replaces its lightness with brightness, a percentage
     * rescaled by integer maths; for example, 50 becomes 50*255/100 = 127.
     */
    public static int restoreColor(int brightness,int newColor){
        brightness *= 255;brightness/=100;
        int [] rgb=new int[3];
        int [] hsl=new int[3];
        rgb[0]=Color.red(newColor);
        rgb[1]=Color.green(newColor);
        rgb[2]=Color.blue(newColor);
        RGB2HSL(rgb[0],rgb[1],rgb[2],hsl);
        HSL2RGB(hsl[0],hsl[1],brightness,rgb);
        return Color.rgb(rgb[0],rgb[1],rgb[2]);
    }
}
