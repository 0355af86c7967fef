/*
 * Binds a BLEDevice to an RGB lamp's GATT characteristics and turns colour, brightness, power,
 * timer and name requests into characteristic writes and reads. Discovery walks the supported
 * services' characteristics and matches each one by short UUID substring. It stores the matches in
 * fields and starts the first exchanges: the encoded check request, a system-time write, delayed
 * reads and battery notifications. Sender methods read and update shared colour state
 * (ledRed/ledGreen/ledBlue, onOffState, lightnessValue), so on/off toggles and brightness changes
 * reuse the last colour. actionDataAvailable refreshes that state from lamp reports, and senders
 * reach the lamp only after discovery has filled their characteristic field.
 */
package com.kevin.rgblamp.params;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;

import com.kevin.rgblamp.tools.ColorTools;
import com.kevin.rgblamp.tools.Tools;

public class LampRGBDevice extends BLEDevice {


    /**
     * Short 16-bit UUIDs; discovery compares them as substrings of each characteristic's full UUID
     * string rather than for equality.
     */
    public static final String LED_ServiceUUID = "ffb0";
    public static final String LED_RW_r_ArrayCharateristicUUID = "ffb9";
    public static final String LED_RW_g_ArrayCharateristicUUID = "ffba";
    public static final String LED_RW_b_ArratCharateristicUUID = "ffbb";

    public static final String LED_W_DisconnectCharateristicUUID = "ffb8";
    public static final String LED_RN_Battery_Charateristic = "ffbc";
    public static final String LED_RWN_Hue_RGB_Charateristic = "ffbd";
    public static final String LED_RW_DelayTimer_Charateristic = "ffbe";

    public static final String LED_RW_SystemTimeCharateristicUUID = "ffb3";
    public static final String LED_RW_TimeOnOffCharateristicUUID = "ffb4";
    public static final String LED_RN_WorkTimeCharateristicUUID = "ffb5";
    public static final String LED_RW_GroupIDCharateristicUUID = "ffb6";
    public static final String LED_RW_LampNameCharateristicUUID = "ffb7";
    public static final String LED_RW_ChangeModeCharateristicUUID = "ffb1";



    public static final String TESTCharateristicFaUUID = "ffe9";
    public static final String TESTCharateristicShouUUID = "ffe4";


    private BluetoothGattCharacteristic LED_RW_DataCharateristic;
    private BluetoothGattCharacteristic LED_RW_r_ArrayCharateristic;
    private BluetoothGattCharacteristic LED_RW_g_ArrayCharateristic;
    private BluetoothGattCharacteristic LED_RW_b_ArratCharateristic;
    //control
    private BluetoothGattCharacteristic LED_RW_SystemTimeCharateristic;
    private BluetoothGattCharacteristic LED_RW_TimeOnOffCharateristic;
    private BluetoothGattCharacteristic LED_RW_GroupIDCharateristic;
    private BluetoothGattCharacteristic LED_RW_LampNameCharateristic;
    private BluetoothGattCharacteristic LED_W_DisconnectCharateristic;
    private BluetoothGattCharacteristic LED_RWN_Hue_rgb_Charateristic;
    private BluetoothGattCharacteristic LED_RN_WorkTimeCharateristic;
    private BluetoothGattCharacteristic LED_RN_battery_Charateristic;
    private BluetoothGattCharacteristic LED_RW_Delay_Timer_Charateristic;
    private BluetoothGattCharacteristic LED_RW_ChangeModeCharateristic;


    /**
     * Last colour chosen by callers; onOFFLamp resends it when switching back on without white.
     */
    public int color;
    /**
     * Last RGB sent or reported, held as signed bytes, so 255 is stored as -1.
     */
    public byte ledRed, ledGreen, ledBlue;
    public int ledBrightness;
    /**
     * Set to true by every colour or brightness send; onOFFLamp flips it and sendDelayTime encodes
     * it.
     */
    public boolean onOffState = true;
    /**
     * Snapshot of the colour taken when onOFFLamp switches the lamp off; -1 reads as 0xFF
     * unsigned.
     */
    public byte ledRedBack = -1, ledGreenBack = -1, ledBlueBack = -1;
    /**
     * 204 equals the unsigned reading of the -52 that onOFFLamp stores when the saved state is all
     * zero.
     */
    public int ledBrightnessBack = 204;
    public int currentColor = 0xffffffff;
    /**
     * Last value passed to sendBrightness, replayed by onOFFLamp when it switches on in white
     * mode.
     */
    public int lightnessValue = 0;
    public static final int LED_CONTROLLER_FADE_IN_OUT_LENGTH = 3;
    /**
     * Byte count of the check request payload; encodeArray then needs a ten-byte output, one extra
     * for the leading checksum.
     */
    public static final byte WN_AES64_CHECK_LENGTH = 9;
    public static final int VALUE_11 = 11, VALUE_239 = 239;
    /**
     * CheckRequest is the first byte of the request built in checkUUID.
     */
    public static final int CheckRequest = 0x99, CheckFailed = 0x47, CheckSucceed = 0x24;
    /**
     * Static, so it switches encoding of the check request for every instance at once.
     */
    public static boolean ENABLE_ENCODE = true;

    // key mixed into the check sum of the AES check exchange
    protected static final byte CRCPASSWORD[] = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};


    /**
     * Hue_Type leads every five-byte colour packet sent on the ffbd characteristic.
     */
    public static final int CCT_Type = 0xC0, Hue_Type = 0xD0;
    public static final int Brightness_Type = 0xE0, Switch_type = 0xF0;
    public static final int OLD_RGBW_Type = 0x03;




    /**
     * Same short UUID that discovery looks for to start the check exchange.
     */
    public static final String AESCheckCharateristicUUID = "fc64";
    public static final String AESCheckServiceUUID = "fc60";


    public LampRGBDevice(Context context, BluetoothDevice device) {
        super(context, device);
    }

    /**
     * Returns the fc64 check UUID expanded into the standard Bluetooth base UUID, whatever
     * argument is given.
     */
    String getSubUUID(String uuid){
        return "0000fc64-0000-1000-8000-00805F9B34FB";
    }

    /**
     * Builds the nine-byte check request and writes it, encoded with a leading checksum when
     * ENABLE_ENCODE is set, then asks for the characteristic's value back.
     */
    private void checkUUID(BluetoothGattCharacteristic characteristic){
        Log.d("zll", "6666  :" +characteristic.getUuid());
        // Math.random() is below 1, so ran is 0..99; e.g. ran 73 gives hi 0 and lo 73, since only
        // values above 255 would reach the high byte.
        int ran = (int)(Math.random()*100);
        Log.d("zll", "6666   随机数 ： ran "+ran);

        Log.d("zll", "6666   随机数 ： hi  "+((ran>>8)&0xff));
        Log.d("zll", "6666   随机数 ： lo  "+(ran&0xff));

        byte hi = (byte) ((ran>>8)&0xff);
        byte lo = (byte) (ran&0xff);

        if(ENABLE_ENCODE){
            byte [] encodeValue = new byte[10];
            // Layout: CheckRequest, the random value's high and low bytes, then six fixed bytes,
            // nine in all to match WN_AES64_CHECK_LENGTH.
            byte[] decode = new byte[]{(byte) CheckRequest,hi,lo,(byte)0x12,(byte)0x23,(byte)0x34,(byte)0x45,(byte)0x56,(byte)0x67};
            encodeArray(WN_AES64_CHECK_LENGTH,encodeValue,decode);
            Log.d("zll", "6666  write:   "+Tools.byte2Hex(encodeValue));
            characteristic.setValue(encodeValue);
            writeValue(characteristic);
        }else {
            byte[] decode = new byte[]{(byte) CheckRequest,hi,lo,(byte)0x12,(byte)0x23,(byte)0x34,(byte)0x45,(byte)0x56,(byte)0x67};
            characteristic.setValue(decode);
            writeValue(characteristic);
        }
        readValue(characteristic);
        Log.d("zll", "6666  read：  "+Tools.byte2Hex(characteristic.getValue()));

    }
    @Override
    protected void discoverCharacteristicsFromService() {
        if(bleService.getSupportedGattServices(device)!=null){
            Log.w("zll", "wwwwww  discover  service size : "+bleService.getSupportedGattServices(device).size());
        }
        for (BluetoothGattService gattService : bleService.getSupportedGattServices(device)) {
            for (BluetoothGattCharacteristic characteristic : gattService
                    .getCharacteristics()) {
                if (characteristic.getUuid().toString().contains("fc64")) {
                    checkUUID(characteristic);
                } else if (characteristic.getUuid().toString().contains("ffb1")) {
                    Log.d("zll", "6666  changeModeCharateristic");
                }else if (characteristic.getUuid().toString().contains("ffb3")) {
                    Log.d("zll", "6666 系统时间  "+ characteristic.getUuid());
                    LED_RW_SystemTimeCharateristic = characteristic;
                    // The lamp clock is written as soon as its characteristic is found, during the
                    // scan itself.
                    characteristic.setValue(getSystemTime());
                    writeValue(characteristic);
                }
                else if (characteristic.getUuid().toString().contains("ffb4")) {
                    LED_RW_TimeOnOffCharateristic = characteristic;
                }
                else if (characteristic.getUuid().toString().contains("ffb5")) {
                    LED_RN_WorkTimeCharateristic = characteristic;
                }
                else if (characteristic.getUuid().toString().contains("ffb6")) {

                    LED_RW_GroupIDCharateristic = characteristic;
                    // The group ID is read here and read again through sendGroupID once the scan
                    // ends.
                    readValue(LED_RW_GroupIDCharateristic);
                    Log.d("zll", "22222 uuid value  " +Tools.byte2Hex(LED_RW_GroupIDCharateristic.getValue()) );
                }
                else if (characteristic.getUuid().toString().contains("ffb7")) {
                    LED_RW_LampNameCharateristic = characteristic;
                    readValue(LED_RW_LampNameCharateristic);
                }
                else if (characteristic.getUuid().toString().contains("ffb8")) {
                    LED_W_DisconnectCharateristic = characteristic;
                }
                else if (characteristic.getUuid().toString().contains("ffb9")) {
                    LED_RW_r_ArrayCharateristic = characteristic;
                }
                else if (characteristic.getUuid().toString().contains("ffba")) {
                    LED_RW_g_ArrayCharateristic = characteristic;
                }
                else if (characteristic.getUuid().toString().contains("ffbb")) {
                    LED_RW_b_ArratCharateristic = characteristic;
                }else if (characteristic.getUuid().toString().contains("ffe9")) {
                    // Only sets the local value; no write follows.
                    characteristic.setValue("1234567".getBytes());
                }
                else if (characteristic.getUuid().toString().contains("ffbd")) {
                        LED_RWN_Hue_rgb_Charateristic = characteristic;
                    // The ffbd read, ffbc notification and ffbe read are posted 200, 400 and 600
                    // ms later, so they go out staggered rather than back to back with the scan's
                    // writes; Handler() binds to the calling thread's Looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            readValue(LED_RWN_Hue_rgb_Charateristic);
                        }
                    },200);

                    Log.d("zll", "6666 颜色 :"+characteristic.getUuid());
                }else if (characteristic.getUuid().toString().contains("ffbc")) {
                    LED_RN_battery_Charateristic = characteristic;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setCharacteristicNotification(LED_RN_battery_Charateristic,true);
                        }
                    },400);
                    Log.d("zll", "6666 电量 :"+characteristic.getUuid());
                }else if (characteristic.getUuid().toString().contains("ffbe")) {
                    LED_RW_Delay_Timer_Charateristic = characteristic;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            readValue(LED_RW_Delay_Timer_Charateristic);
                        }
                    },600);
                    Log.d("zll", "6666 延时 :"+characteristic.getUuid());
                }
            }
        }
        // Issues the second group ID read after every characteristic has been scanned, and only if
        // ffb6 was found.
        if(LED_RW_GroupIDCharateristic != null){
            sendGroupID();
            Log.d("zll", "22222 uuid start");
        }
    }

    /**
     * Issues a read of the ffb3 time characteristic; does nothing if discovery did not find it.
     */
    public void sendLampTime(){
        if(LED_RW_SystemTimeCharateristic!=null){
            readValue(LED_RW_SystemTimeCharateristic);

        }
    }

    /**
     * Writes the caller's bytes unchanged, so the caller owns their layout; skipped if ffb4 was
     * not discovered.
     */
    public void sendOnOffTime(byte[] timeOnOff){

        if(LED_RW_TimeOnOffCharateristic!=null){
            Log.d("zll", "7777777  timeOnOff : "+Tools.byte2Hex(timeOnOff));
            LED_RW_TimeOnOffCharateristic.setValue(timeOnOff);
            writeValue(LED_RW_TimeOnOffCharateristic);
        }
    }

    /**
     * No null check, so call only after discovery stored the ffb7 characteristic; setValue(String)
     * sends the name's string bytes.
     */
    public void sendLampName(String name){
        LED_RW_LampNameCharateristic.setValue(name);
        writeValue(LED_RW_LampNameCharateristic);
        Log.d("ble", "999999999 ble lamp name send : "+name);
    }

    public void sendGetLampName(){
        readValue(LED_RW_LampNameCharateristic);
    }

    public void sendLampColor(int color,int brightness){

        int red,blue,green;
        red = Color.red(color);
        blue = Color.blue(color);
        green = Color.green(color);

        Log.d("zll", "22222 rgb    red:"+red +"  green:"+ green+" blue:"+blue);
        byte[] data = null;

        if(LED_RW_DataCharateristic != null){
            LED_RW_DataCharateristic.setValue(data);
        }
        writeValue(LED_RW_DataCharateristic);
    }

    /**
     * Reads only when the data characteristic is set; otherwise logs and returns.
     */
    public void sendReadCurrentColor(){
        if(LED_RW_DataCharateristic != null){
            readValue(LED_RW_DataCharateristic);
        }else {
            Log.d("zll", "33333  LED_RW_DataCharateristic is null ");
        }
    }



    /**
     * Stores the truncated bytes in the shared fields before sending, so later brightness or
     * on/off calls reuse this colour. Packet is [Hue_Type, r, g, b, 0]; e.g. (255, 128, 0) becomes
     * D0 FF 80 00 00. Without ffbd the state still changes but nothing is sent.
     */
    public void sendRGBColor(int red, int green, int blue){
        ledRed = (byte) red;
        ledGreen = (byte) green;
        ledBlue = (byte) blue;
        byte[] value = new byte[]{(byte) Hue_Type, ledRed, ledGreen, ledBlue, 0};
        int[] hsb = new int[3];
        ColorTools.RGB2HSL(red,green,blue,hsb);
        onOffState = true;
        Log.d("zll", "6666 sendcolor "+Tools.byte2Hex(value)+"  brightness "+(ledBrightness&0XFF));
        if(LED_RWN_Hue_rgb_Charateristic != null){
            LED_RWN_Hue_rgb_Charateristic.setValue(value);
            writeValue(LED_RWN_Hue_rgb_Charateristic);
        }

    }


    /**
     * When on, saves the current colour and brightness, sends black and marks the lamp off; when
     * off, restores either the color field or, in white mode, black followed by the saved
     * brightness.
     */
    public void onOFFLamp(boolean hasWhite) {
        if (onOffState) {
            ledRedBack = ledRed;
            ledGreenBack = ledGreen;
            ledBlueBack = ledBlue;
            ledBrightnessBack = ledBrightness;
            // An all-zero snapshot would restore to darkness, so it is replaced by full-scale
            // values: -1 is 0xFF and -52 is 0xCC, i.e. 204.
            if (ledRedBack == 0 && ledGreenBack == 0 && ledBlueBack == 0 && ledBrightnessBack == 0) {
                ledBlueBack = ledGreenBack = ledRedBack = -1;
                ledBrightnessBack = -52;
            }
            sendRGBColor(0, 0, 0);
            // Must follow sendRGBColor, which itself sets onOffState to true.
            onOffState = false;
        }
        else{
            if(!hasWhite){
                // Restores from the color field, not from the snapshot fields saved above.
                sendRGBColor(Color.red(color),Color.green(color),Color.blue(color));
            }else {
                sendRGBColor(0,0,0);
                Log.d("zll", " white is click ");
                // The brightness packet follows 20 ms after the black packet, so the two writes
                // are not issued together.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendBrightness((byte) lightnessValue);
                    }
                },20);
            }

            onOffState = true;
        }
    }
    /**
     * Sends the stored colour with the brightness in the fifth byte; the byte is signed, so 200 is
     * kept in lightnessValue as -56 and cast back unchanged by onOFFLamp.
     */
    public void sendBrightness(byte brightness){

        lightnessValue = brightness;
        byte[] value = new byte[]{(byte) Hue_Type, ledRed, ledGreen, ledBlue, brightness};
        int[] hsb = new int[3];
        ColorTools.RGB2HSL(ledRed,ledGreen,ledBlue,hsb);
        if(hsb[2]>204){
            hsb[2] = 204;
        }
        onOffState = true;
        Log.d("zll", "6666 sendcolor "+Tools.byte2Hex(value)+"  brightness "+(ledBrightness&0XFF));
        if(LED_RWN_Hue_rgb_Charateristic != null){
            LED_RWN_Hue_rgb_Charateristic.setValue(value);
            writeValue(LED_RWN_Hue_rgb_Charateristic);
        }
    }



    /**
     * Four bytes: enable flag, current power state (0 on, 1 off), the delay, and a fixed 1. No
     * null check, so ffbe must have been discovered first.
     */
    public void sendDelayTime(byte delayTime){
        byte[] value = new byte[4];
        // The test is on a signed byte: delays of 128 to 255 arrive negative and clear the enable
        // flag, e.g. (byte) 0x90 is -112, giving flag 0.
        if(delayTime >0){
            value[0] = 01;
        }else{
            value[0] = 00;
        }

        if(onOffState){
            value[1] = 0;
        }else {
            value[1] = 1;
        }
        value[2] = delayTime;
        value[3] = 0x01;

        LED_RW_Delay_Timer_Charateristic.setValue(value);
        writeValue(LED_RW_Delay_Timer_Charateristic);
    }

    @Override
    protected void initData(Intent intent) {

    }

    @Override
    protected void actionDataAvailable(String action, Intent data) {
        byte[] value = data.getByteArrayExtra("com.kevin.service.EXTRA_DATA");
        if (action.contains(LampRGBDevice.LED_RWN_Hue_RGB_Charateristic)) {
            Log.d("zll", "6666 lamp rgb "+Tools.byte2Hex(value));
            // Bytes 1..3 carry red, green and blue, matching the send layout after the type byte;
            // a report shorter than four bytes throws here.
            ledRed = value[1];
            ledGreen = value[2];
            ledBlue = value[3];
            // Power state is derived from ledBrightness, which this branch does not change.
            if(ledBrightness == 0){
                onOffState = false;
            }else{
                onOffState = true;
            }
        }
        else  if (action.contains(LampRGBDevice.LED_RN_Battery_Charateristic)) {
            Log.d("zll", "6666 lamp battery "+Tools.byte2Hex(value));

        }
        else if(action.contains(LampRGBDevice.LED_RW_DelayTimer_Charateristic)){

            Log.d("zll", "6666 lamp delayTimer "+Tools.byte2Hex(value));
        }
    }
    /**
     * No null check; relies on discovery having stored the ffb6 characteristic.
     */
    public void sendGroupID(){
        readValue(LED_RW_GroupIDCharateristic);
    }

    /**
     * Writes the checksum of the first arrayLengh plain bytes to arrayEncode[0], then each plain
     * byte XORed with it at index i+1, so arrayEncode needs arrayLengh+1 slots. Example: a
     * checksum of 0x5A turns CheckRequest 0x99 into 0xC3.
     */
    public void encodeArray(byte arrayLengh, byte[] arrayEncode, byte[] arrayDecode) {
        byte CRC_Checksum = crc_checksum(arrayLengh, arrayDecode);
        arrayEncode[0] = CRC_Checksum;
        for (int i = 0; i < arrayLengh; i++)
            arrayEncode[i + 1] = (byte) (CRC_Checksum ^ arrayDecode[i]);
    }

    /**
     * Reverses encodeArray by XORing each byte after the first with arrayEncode[0], then returns
     * true only if the recomputed checksum equals that byte; e.g. 0xC3 ^ 0x5A gives back 0x99.
     * arrayDecode is filled even when the check fails.
     */
    public boolean decodeArray(byte arrayLengh, byte[] arrayEncode, byte[] arrayDecode) {
        boolean checkOut = false;
        for (int i = 0; i < arrayLengh; i++) {
            arrayDecode[i] = (byte) (arrayEncode[0] ^ arrayEncode[i + 1]);
        }
        byte CRC_Checkout = crc_checksum(arrayLengh, arrayDecode);
        if (CRC_Checkout == arrayEncode[0]) {
            checkOut = true;
        }
        return checkOut;
    }

    /**
     * Starts from 0 and, for each of the arrayLengh input bytes, folds all eight CRCPASSWORD bytes
     * into the running XOR.
     */
    private byte crc_checksum(byte arrayLengh, byte[] value) {
        byte CRC_Checkout = 0;
        byte CRC_Temp;
        for (int i = 0; i < arrayLengh; i++) {
            CRC_Temp = value[i];
            for (int j = 0; j < 8; j++) {
                CRC_Temp &= 0x01;
                CRC_Checkout ^= CRCPASSWORD[j];
                CRC_Temp >>= 1;
            }
        }

        return CRC_Checkout;
    }

}
