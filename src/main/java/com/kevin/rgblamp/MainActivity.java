/*
 * Drives a single Bluetooth RGB lamp from one screen. The colour picker, the six preset buttons
 * and the brightness bar each update circleImageView, and they also update the LampRGBDevice held
 * in app.manager.bleDevice when one exists. The fields currentColor, hsl, whiteEnble and isChange
 * are shared across these paths. isChange is cleared around programmatic changes so
 * onProgressChanged only reacts when the user moves the bar. Scan results go to the PopListView
 * once it has been opened; before that, they are matched against the saved MAC address to create
 * the lamp automatically. onReceive turns GATT broadcasts into the Bluetooth button's background,
 * the timer selection and the ring colour.
 */
package com.kevin.rgblamp;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.kevin.rgblamp.ImageView.ImageViewLayout;
import com.kevin.rgblamp.ImageView.LampImageView;
import com.kevin.rgblamp.ImageView.SegmentViewController;
import com.kevin.rgblamp.app.AppManager;
import com.kevin.rgblamp.params.BLEDevice;
import com.kevin.rgblamp.params.BaseDevice;
import com.kevin.rgblamp.params.LampRGBDevice;
import com.kevin.rgblamp.tools.ColorTools;
import com.kevin.rgblamp.tools.StartPrefernces;
import com.kevin.rgblamp.view.PopListView;

public class MainActivity extends BaseActivity implements ImageViewLayout.ImageViewLayoutDelegate,View.OnClickListener,SegmentViewController.SegmentViewControllerClickListener,PopListView.PopListViewItemClick,AppManager.ManageListener,BLEDevice.BLEBroadcastReceiver,SeekBar.OnSeekBarChangeListener
{

	
	private ImageButton bluetoothBtn;
	private ImageButton onOffBtn;
	private ImageButton btn1,btn2,btn3,btn4,btn5,btn6;

	
	private PopListView pop;
	
	//存放颜色view
	private RelativeLayout colorLayut = null;
	
	//存放滚动条view
	private RelativeLayout circleColorLayout = null;
	
	//存放分段时间
	private RelativeLayout segmentLayout =null;
	
	//灯光图
	private ImageViewLayout imageViewLayout = null;
	
	//灯圈图
	private LampImageView circleImageView = null;
	
	//定时器
	private SegmentViewController segmentView = null;
	
	//亮度调节条
	private SeekBar brightnessSeekBar;
	
	//当前的灯光颜色
	private int currentColor = Color.WHITE;
	
	/**
	 * True only after the white preset (btn5) and cleared by imageColor. It makes
	 * onProgressChanged send brightness instead of RGB, and it is passed to onOFFLamp.
	 */
	private boolean whiteEnble = false;

	/**
	 * Gate for onProgressChanged: while false, seek bar changes made by code are not sent to the
	 * lamp.
	 */
	boolean isChange = true;
	
	
	/**
	 * Shared HSL buffer written by ColorTools.RGB2HSL in getBrightness and onProgressChanged.
	 * imageColor logs it right after getBrightness, so there it holds the picked colour's HSL.
	 */
	private int[] hsl = new int[3];
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Registered before scanning starts so that every scan result reaches BLEManageListener.
		app.manager.setBLEManagerListener(this);
		// Looks for the saved lamp for 10 s (BLEManageListener).
		app.manager.startScanBluetoothDevice();
		
		colorLayut = (RelativeLayout)findViewById(R.id.relativeLayout2);
		imageViewLayout = new ImageViewLayout(this);
		
		imageViewLayout.delegate = this;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageViewLayout.setLayoutParams(params);
		colorLayut.addView(imageViewLayout);
		
		
		
		circleColorLayout = (RelativeLayout)findViewById(R.id.relativeLayout22);
		circleImageView = new LampImageView(this,R.drawable.sepan);
		RelativeLayout.LayoutParams paramstmp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramstmp.addRule(RelativeLayout.CENTER_IN_PARENT);
		circleImageView.setLayoutParams(paramstmp);
		circleColorLayout.addView(circleImageView,0);
		
		
		segmentLayout =  (RelativeLayout)findViewById(R.id.segmentLayout);
		segmentView = new SegmentViewController(this);
		segmentView.setOnClick(this);
		segmentLayout.addView(segmentView);
		
		
		initImaageBtn();
		
		//seekbar 手动的时候回充HSL中获取当前color的亮度，然后和点中seekBar中的亮度
		//做处理，然后转化成color
		
		brightnessSeekBar = (SeekBar) findViewById(R.id.brightnessSeekBar);
		// Starts at full range and full position, matching the initial white currentColor.
		brightnessSeekBar.setMax(255);
		brightnessSeekBar.setProgress(255);
		
		brightnessSeekBar.setOnSeekBarChangeListener(this);
	}
	
	
	
	
	private void initImaageBtn()
	{
		bluetoothBtn = (ImageButton)findViewById(R.id.bluetoothBtn);
		//设置灯的默认背景色
		bluetoothBtn.setBackgroundResource(R.drawable.bt_h);
		onOffBtn = (ImageButton)findViewById(R.id.onOffBtn);
		
		btn1 = (ImageButton)findViewById(R.id.Btn1);
		btn2 = (ImageButton)findViewById(R.id.Btn2);
		btn3 = (ImageButton)findViewById(R.id.Btn3);
		btn4 = (ImageButton)findViewById(R.id.Btn4);
		btn5 = (ImageButton)findViewById(R.id.Btn5);
		btn6 = (ImageButton)findViewById(R.id.Btn6);
		
		bluetoothBtn.setOnClickListener(this);
		onOffBtn.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		
	}
	
	@Override
	protected void onResume()
	{
	    super.onResume();
	    
	    // Re-attaches this activity as broadcast delegate each time it returns to the foreground.
	    // This is skipped when no lamp object has been created yet.
	    if (app.manager.bleDevice!=null)
	    {
			app.manager.bleDevice.setBLEBroadcastDelegate(this);
		}
	    
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	

	/**
	 * Applies a picked colour to the ring, currentColor and the lamp. The seek bar's ceiling and
	 * position both become the colour's HSL lightness, so dragging can only darken it from there.
	 */
	@Override
	public void imageColor(int color)
	{
		//1.取中心圆形内的颜色
		//2.设置背景圆形的颜色
		//3.发送颜色值
		isChange = false;
		circleImageView.setColor(color);
		currentColor = color;
		
		// setMax comes before setProgress so the new progress is not clamped by the old ceiling.
		// Each getBrightness call also rewrites hsl.
		brightnessSeekBar.setMax(getBrightness(color));
		brightnessSeekBar.setProgress(getBrightness(color));
		
		if (app.manager.bleDevice!=null) 
		{
			final LampRGBDevice lamp = (LampRGBDevice)app.manager.bleDevice;
			lamp.color = color;
			// Read after setProgress, so the lamp's stored brightness equals the picked colour's
			// lightness.
			lamp.ledBrightness = brightnessSeekBar.getProgress();
			lamp.sendRGBColor(Color.red(color), Color.green(color), Color.blue(color));
			
		}
		
		
		Log.d("zll", "888888 btn rgb "+Color.red(color)+" "+Color.green(color)+" "+Color.blue(color));
		Log.d("zll", "999999 btn hsl "+hsl[0]+" "+hsl[1]+" "+hsl[2]);
		int[] rgb = new int[3];
		ColorTools.HSL2RGB(hsl[0], hsl[1], hsl[2], rgb);
		Log.d("zll", "101010 change rgb "+rgb[0]+" "+rgb[1]+" "+rgb[2]);
		
		Color.rgb(rgb[0], rgb[1], rgb[2]);
		
		isChange = true;
		
		// Any picked or preset colour other than btn5 leaves white mode.
		whiteEnble = false;
	}
	
	/**
	 * Converts the colour to HSL in the shared hsl array and returns its third element, the
	 * lightness, as the brightness value.
	 */
	private int getBrightness(int color)
	{
		
		ColorTools.RGB2HSL(Color.red(color), Color.green(color), Color.blue(color), hsl);
		
		float lightness = hsl[2];
		
		Log.d("zll","image color brightness : "+lightness);
		
		return (int)lightness;
	}
	
	/**
	 * Maps segment positions 0..4 to hour values 0, 1, 2, 4, 8. For example, position 3 sends 4.
	 * Any other position sends 0. onReceive performs the reverse mapping.
	 */
	@Override
	public void SegmentControllerClick(int position)
	{
		//发送分段时间
		int currtentTime = 0;
		switch (position)
		{
		case 0:
			currtentTime = 0;
			break;
		case 1:
			currtentTime = 1;
			break;
		case 2:
			currtentTime = 2;
			break;
		case 3:
			currtentTime = 4;
			break;
		case 4:
			currtentTime = 8;
			break;

		default:
			break;
		}
		
		if (app.manager.bleDevice!=null)
		{
			LampRGBDevice lamp = (LampRGBDevice)app.manager.bleDevice;
			lamp.sendDelayTime((byte)currtentTime);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// Creating the PopListView makes pop non-null for the rest of this activity, because it is
		// never reset. After that, BLEManageListener always feeds the list and no longer
		// auto-connects.
		if (v==bluetoothBtn) 
		{
			//列出蓝牙设备，连接蓝牙
			app.manager.isEdnabled(this);
			pop = new PopListView(this, v,this);
		}
		else if (v==onOffBtn)
		{
			// 开关
			setOnOFF();
		}
		else if (v==btn1)
		{
			
			// Presets go through imageColor, so they update the bar and the lamp the same way a
			// picked colour does.
			imageColor(Color.rgb(251, 169, 31));
			
			imageViewLayout.setPositionViewHide();
			
		}
		else if (v==btn2)
		{
			imageColor(Color.rgb(57, 107, 218));
			
			imageViewLayout.setPositionViewHide();
		}
		else if (v==btn3)
		{
			imageColor(Color.rgb(244, 143, 230));
			
			imageViewLayout.setPositionViewHide();
		}
		else if (v==btn4)
		{
			imageColor(Color.rgb(243, 122, 124));

			imageViewLayout.setPositionViewHide();
		}
		else if (v==btn5)
		{
			//白色
			//1.设置灯的RGB为0 0 0 亮度 204 
			//2.圆形灯圈为白色--255 
			//3.seekBar的最大值为204
			
			isChange = false;
			// White mode sends RGB 0,0,0 to the lamp and then brightness 204 (255-51). The bar's
			// ceiling is 204, so the white lightness set as progress is clamped to at most 204.
			int color = Color.rgb(255, 255, 255);
			currentColor = color;
			circleImageView.setColor(color);
			
			if (app.manager.bleDevice!=null) 
			{
				final LampRGBDevice lamp = (LampRGBDevice)app.manager.bleDevice;
				lamp.color = color;
				lamp.ledBrightness = 204;
				lamp.sendRGBColor(0x00, 0x00, 0x00);
				// The brightness command is posted 200 ms after the RGB command rather than sent
				// with it, so the two are not sent back to back.
				new Handler().postDelayed(new Runnable()
				{
					
					@Override
					public void run()
					{
						lamp.sendBrightness((byte)(255-51));
					}
				}, 200);
			}
			
			brightnessSeekBar.setMax(255-51);
			brightnessSeekBar.setProgress(getBrightness(color));
			
			imageViewLayout.setPositionViewHide();
			
			isChange = true;
			
			whiteEnble = true;
		}
		else if (v==btn6) 
		{
			imageColor(Color.rgb(206, 24, 23));
			
			imageViewLayout.setPositionViewHide();
		}
	}
	
	
	/**
	 * 设置开关
	 */
	private void setOnOFF()
	{
		if (app.manager.bleDevice!=null) 
		{
			isChange = false;
			LampRGBDevice lamp = (LampRGBDevice)app.manager.bleDevice;
			lamp.color = currentColor;
			Log.d("zll","on or off "+whiteEnble);
			lamp.onOFFLamp(whiteEnble);
			if (lamp.onOffState) 
			{
				brightnessSeekBar.setProgress(lamp.ledBrightness);
				
				Log.d("zll", "开    "+lamp.ledBrightness);
				circleImageView.setColor(lamp.color);
			} 
			else 
			{
				brightnessSeekBar.setProgress(0);
				circleImageView.setColor(Color.BLACK);
				Log.d("zll", "关");
			}
			
			segmentView.setSelect(0);
			
			isChange = true;
			
		}
		
	}
	
	
	
	//弹出框
	@Override
	public void onPopListViewItemClick(int position)
	{
		// position is used as an index into app.manager.getScanBluetoothDevices(), so the popup's
		// rows must follow that list's order.
		app.manager.bleDevice = new LampRGBDevice(this, app.manager.getScanBluetoothDevices().get(position));
		app.manager.bleDevice.setBLEBroadcastDelegate(MainActivity.this);
		
		//保存蓝牙灯的mac，省去每次搜索蓝牙灯的时间
		StartPrefernces prefernces = new StartPrefernces(MainActivity.this);
		// The saved MAC lets BLEManageListener reconnect on the next launch without the popup.
		prefernces.setAddress(app.manager.bleDevice.deviceMac);
	}
	
	//弹出框出现
	@Override
	public void onPopListViewShow()
	{

		Log.d("zll", "111111    show");
		
		// Before a new search, it drops the current connection and any running scan. The scan
		// restarts 1000 ms later with argument 0.
		if (app.manager.bleDevice!=null) {
			app.manager.bleDevice.disconnectedDevice();
		}
		
		
		if (app.manager.getScanState()) 
		{
			app.manager.stopScanBluetoothDevice();
		}
		
		new Handler().postDelayed(new Runnable() 
		{
			
			@Override
			public void run()
			{
				app.manager.startScanBluetoothDevice(0);
			}
		}, 1000);
		
	}

	//弹出框消失
	@Override
	public void onPopListViewDismiss()
	{
		app.manager.stopScanBluetoothDevice();
		
		Log.d("zll", "111111   dismiss");
	}

	
	//搜索蓝牙灯
	@Override
	public void BLEManageListener(BluetoothDevice device, int rssi,byte[] scanRecord)
	{
		// Wraps the device and its RSSI for the popup list.
		BaseDevice deivce = new BaseDevice();
		deivce.device = device;
		deivce.rssi = rssi;
		if (pop!=null) 
		{
			pop.addBluetoothDevice(deivce);
		} 
		else 
		{	
			StartPrefernces prefernces = new StartPrefernces(this);
			String address = prefernces.getAddress();
			if (address!=null) 
			{	
				// Only the first scan result whose address equals the saved one creates the lamp,
				// because bleDevice is non-null afterwards. A null address means no lamp was ever
				// saved.
				if (app.manager.bleDevice==null&&address.equals(device.getAddress())) 
				{
					app.manager.bleDevice = new LampRGBDevice(this, device);
					app.manager.bleDevice.setBLEBroadcastDelegate(this);
				}
			}
			
		}
	}

	@Override
	public void onReceiverRssi(int rssi)
	{
		
	}

	@Override
	public void BLEManageStartScan()
	{
		
	}

	@Override
	public void BLEManageStopScan()
	{
		
	}

	@Override
	public void onReceive(Context context, Intent intent,String macData, String uuid)
	{
		final String action = intent.getAction();
		// Connection state is shown only through the Bluetooth button's background drawable.
		if ("com.kevin.service.ACTION_GATT_CONNECTED".equals(action))
		{
			//连接
			//设置连接后的灯的背景色
			bluetoothBtn.setBackgroundResource(R.drawable.bt_item_click);
		} 
		else if ("com.kevin.service.ACTION_GATT_DISCONNECTED".equals(action)) 
		{
			//断开连接--灯背景色默认
			bluetoothBtn.setBackgroundResource(R.drawable.bt_h);
		} 
		else if ("com.kevin.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) 
		{
			//发现服务
			
		} 
		else if ("com.kevin.service.ACTION_DATA_AVAILABLE".equals(action)) 
		{
			//返回的设备数据
			//1.有关延时的时间响应
			//2.灯当前状态响应--开关--颜色--亮度
			
			if (uuid.contains("ffbc")) //设备固有是属性
			{
				
			}
			else if (uuid.contains("ffbe"))//时间
			{	//获取推送的数据信息
				Log.d("zll", "666666 main 获取时间 ");
				// array[2] is the hour value, mapped back to segment positions: 0→0, 1→1, 2→2,
				// 4→3, 8→4. Other values leave the selection unchanged. The array must hold at
				// least three bytes.
				byte[] array = intent.getByteArrayExtra("com.kevin.service.EXTRA_DATA");
				if (array[2]==0) 
				{
					//设置定时为--不定时--当前选中的时间
					segmentView.setSelect(0);
				} 
				else if (array[2]==1) 
				{
					//设置定时为1小时
					segmentView.setSelect(1);
				}
				
				if (array[2] == 2) 
				{
					//设置定时为2小时
					segmentView.setSelect(2);
				}
				
				if (array[2] == 4)
				{
					//设置定时为4小时
					segmentView.setSelect(3);
				}
				
				if (array[2] == 8)
				{
					//设置定时为8小时
					segmentView.setSelect(4);
				}
				
				
			}
			else if (uuid.contains("ffbd"))//灯状态--亮度--颜色--开关状态
			{
				Log.d("zll", "666666 main 获取灯的状态 ");
				// Bytes 1..3 carry red, green and blue (see getColor).
				byte[] array = intent.getByteArrayExtra("com.kevin.service.EXTRA_DATA");
				//设置灯的颜色
				//设置灯的亮度
				// isChange is false here, so the bar's move doesn't send a colour back to the lamp.
				isChange = false;
				circleImageView.setColor(getColor(array));
				brightnessSeekBar.setProgress(getProgress(array));
				isChange = true;
				
				
			}
		}
		
		
	}
	

	
	/**
	 * Masking with 0xff turns Java's signed bytes into 0..255. For example, byte -1 becomes 255,
	 * so a full channel is read correctly.
	 */
	private int getColor(byte[] bytes)
	{
		/**
		 * LED_Red 亮度red 0x00~0xff R LED_Green 亮度green 0x00~0xff G LED_Blue
		 * 亮度blue 0x00~0xff B
		 */
		return Color.rgb((0xff & bytes[1]), (0xff &bytes[2]), (0xff&bytes[3]));
	}

	/**
	 * Always returns 0, so every lamp-state notification moves the bar to 0.
	 */
	private int getProgress(byte[] bytes)
	{
		//蓝牙灯没有上传亮度--亮度是根据内置的红黄蓝叠加而成，在（app）中存储
		return 0;
	}



	/**
	 * Rebuilds the colour from currentColor by replacing only the HSL lightness with the bar's
	 * progress, which keeps hue and saturation. currentColor itself is not changed, so every move
	 * starts from the same base colour instead of compounding. In white mode only the brightness
	 * byte is sent, not the RGB.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser)
	{
		if (isChange) 
		{
			int[] rgb = new int[3];
			
			
			ColorTools.RGB2HSL(Color.red(currentColor), Color.green(currentColor), Color.blue(currentColor), hsl);
			
			hsl[2] = seekBar.getProgress();
			
			ColorTools.HSL2RGB(hsl[0], hsl[1], hsl[2], rgb);
			
			Log.d("zll", "999999 change hsl "+hsl[0]+" "+hsl[1]+" "+hsl[2]);
			Log.d("zll", "888888 change rgb "+rgb[0]+" "+rgb[1]+" "+rgb[2]);
			
			int color = Color.rgb(rgb[0], rgb[1], rgb[2]);
			
			circleImageView.setColor(color);
			
			if (app.manager.bleDevice!=null)
			{
				LampRGBDevice lamp = (LampRGBDevice)app.manager.bleDevice;
				
				lamp.ledBrightness = brightnessSeekBar.getProgress();
				if (!whiteEnble) 
				{
					lamp.sendRGBColor(rgb[0], rgb[1], rgb[2]);
				}
				else
				{
					// In white mode the progress is at most 204. The byte cast keeps the low 8
					// bits, so values above 127 are carried as negative bytes.
					lamp.sendBrightness((byte)lamp.ledBrightness);
				}
				
			}
		}
		
		
	}



	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{

		
		// Releasing the bar also hides the picker's position marker, as the preset buttons do.
		imageViewLayout.setPositionViewHide();
	}



	 

}
