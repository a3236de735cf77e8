/*
 * Home screen: on creation it configures logging, checks the network and the app version, requires
 * Bluetooth LE support, switches the adapter on, starts one of two Bluetooth connection services
 * and asks for a reconnect to a remembered device. Four image buttons then share one click
 * listener. That listener lets navigation, device settings and data update run only while the
 * static MyApplication.BLUETOOTH_CONNTENTED flag is set; the weather button runs without it.
 * Connection state, the saved MAC address and cached weather are static MyApplication fields that
 * the services and other screens share.
 */
package cm.hetao.anlubao.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cm.hetao.anlubao.MyApplication;
import cm.hetao.anlubao.R;
import cm.hetao.anlubao.service.BluetoothLeService;

import com.lanravex.bluetoothUtil.BluetoothClientService;
import com.lanravex.util.DataUpdate;
import com.lanravex.util.Tools;
import com.lanravex.util.VersionUpdate;
import com.google.code.microlog4android.config.PropertyConfigurator;

public class MainActivity extends BaseActivity {

	/**
	 * Result of Tools.checkNet; only its sign is used, and a value above zero counts as online.
	 */
	private int netStatus = 0;
	/**
	 * Private and set only in onCreate, so the data-update button acts on the network state from
	 * when this screen was created, not at click time.
	 */
	private boolean isnetwork = false;
	private ImageView mbtnNavi = null;
	private ImageView mbtnLight = null;
	private ImageView mbtnHelp = null;
	private ImageView mbtnHudUpdate = null;
	private int clicknum = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		//利用MyApplication的集合，管理Activity关闭
		MyApplication.getInstance().addActivity(this);
		/**
		 * 初始化 log组件
		 */
		PropertyConfigurator.getConfigurator(this).configure();
		setContentView(R.layout.activity_main);

		setCaption("安路宝");
		setStyle(STYLE_MAIN);	
		setLeftActionButton("我的", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(MineActivity.class);
			}
		});
		//检测网络状态是否可用
		netStatus = Tools.checkNet(this);
		isnetwork = netStatus > 0;	
		//版本更新检测  应用程序
		if(isnetwork)
		{
			// The app version check runs only when online; offline launches skip it.
			VersionUpdate  uptask = new VersionUpdate(mContext);
			uptask.check();
		}
		//检测机器设备是否支持蓝牙4.0
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) 
		{
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			// finish() does not end onCreate. The else branch is what keeps the Bluetooth setup
			// from running on devices without LE support.
			finish();
		}
		else
		{
			//打开蓝牙设备
			BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
			// BluetoothAdapter.enable() only starts switching the radio on and returns at once.
			// The 1500 passed to Tools.delay comes before the services below are started.
			if(!mBtAdapter.isEnabled()){
				mBtAdapter.enable();				
				Tools.delay(1500);
			}
			
			
			//是否启动蓝牙连接服务
			findViews();
			// A service is started only while no connection is flagged. BLUETOOTHISBLE picks the
			// classic BluetoothClientService when false and BluetoothLeService when true.
			if(!MyApplication.BLUETOOTH_CONNTENTED)
			{
				if (!MyApplication.BLUETOOTHISBLE) {
					Intent startService = new Intent(this, BluetoothClientService.class);
					this.startService(startService);
				}
				else
				{
					Intent startService = new Intent(this, BluetoothLeService.class);
					this.startService(startService);
				}
			}
			
	        String Buletooth_mac = MyApplication.getBULETOOTH_MAC();
	        //如果是曾经连接上蓝牙还是会自动弹出等待连接窗口
	        if(!"".equals(Buletooth_mac))
	        {
	        	// A non-empty saved MAC becomes the target address, and the ACTION_START_CONNECTED
	        	// broadcast requests the reconnect.
	        	MyApplication.BLUETOOTH_ADDRESS = Buletooth_mac;
	        	broadcastUpdate("cm.hetao.anlubao.le.ACTION_START_CONNECTED");
	        	Log.v("重连mac地址",MyApplication.BLUETOOTH_ADDRESS+Buletooth_mac);
	        }
	        // getCityWeather is also the Instructions button's fallback when
	        // MyApplication.LocalWeather is still null.
	        getCityWeather();
		}//蓝牙是否支持检测
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@SuppressLint("CutPasteId")
	private void findViews() 
	{
		// Field names do not follow the ids: mbtnLight is the Set button, mbtnHelp the Update
		// button and mbtnHudUpdate the Instructions button. The listener dispatches on ids only.
		mbtnNavi = (ImageView) findViewById(R.id.Navigation);
		mbtnLight = (ImageView) findViewById(R.id.Set);
		mbtnHelp = (ImageView) findViewById(R.id.Update);
		mbtnHudUpdate = (ImageView) findViewById(R.id.Instructions);
		
		
		// Each button gets its own OnItemClicked instance. The class holds no state, so the
		// instances behave the same.
		mbtnNavi.setOnClickListener(new OnItemClicked());
		mbtnLight.setOnClickListener(new OnItemClicked());
		mbtnHelp.setOnClickListener(new OnItemClicked());
		mbtnHudUpdate.setOnClickListener(new OnItemClicked());	
	}
	/**
	 * 按钮点击事件
	 */
	private class OnItemClicked implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
			   //导航
			   case R.id.Navigation:
				 {
				   // Navigation, Set and Update each stop with this same toast while no device is
				   // flagged as connected.
				   if(!MyApplication.BLUETOOTH_CONNTENTED)
				   {		  
					   showToastText("尚未连接蓝牙设备，不能进行后续操作！");   
					   break;
				   }
					// Baidu Navi is preferred over Baidu Map when both are installed. Any
					// exception during launch, including a null launch intent, is only logged and
					// never shown to the user.
					if(Tools.isAppInstalled(getApplicationContext(), "com.baidu.navi")
							||Tools.isAppInstalled(getApplicationContext(), "com.baidu.BaiduMap"))
					{

						try 
						{


							if(Tools.isAppInstalled(getApplicationContext(), "com.baidu.navi"))
							{
								//启动百度导航
								Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.baidu.navi");
								startActivity(LaunchIntent);															
																							   				
							}
							else if(Tools.isAppInstalled(getApplicationContext(), "com.baidu.BaiduMap"))
							{
								//启动百度地图
								Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.baidu.BaiduMap");
								startActivity(LaunchIntent);
							}
							else
							{
								Log.e("百度导航启动", "地图和导航软件都没安装");
								Toast.makeText(getApplicationContext(), "百度地图和导航软件都没安装", Toast.LENGTH_LONG).show();
							}
							
						} catch (Exception e) {
							Log.e("百度导航启动", "失败"+e);
						}		
						
					}
					else
					{
						// Breaking here skips the startService call below. That call therefore
						// runs only after a launch attempt, even one that failed inside the try.
						showToastText("百度地图和导航软件都没安装");
						break;
					}
					
					startService(intentnavi);

					break;
				 }
			   //设置
			   case R.id.Set:
				{
					if(!MyApplication.BLUETOOTH_CONNTENTED)
					{
		        	
						showToastText("尚未连接蓝牙设备，不能进行后续操作！");    	  
						break;
					}
					else
					{
					   openActivity(MachineSetActivity.class);
					}
					break;
				}
			   //数据更新
			   case R.id.Update:
				{
					if(!MyApplication.BLUETOOTH_CONNTENTED)
					{
			           showToastText("尚未连接蓝牙设备，不能进行后续操作！");
			           break;
					}
					else
					{						  
						  // With no network at onCreate time the click does nothing and shows no
						  // message.
						  if(isnetwork)
						  {
							  DataUpdate task = new DataUpdate(mContext);
							  task.check(true);						 
						  }
					}
								  
					break;
				}
			   //发送天气信息
			   case R.id.Instructions:
			   {
				    // Needs no Bluetooth connection. It sends the cached weather if there is any;
				    // otherwise it calls getCityWeather in place of SendWeahterInfo.
				    if(MyApplication.LocalWeather == null)
				    {
				    	getCityWeather();
				    }
				    else
				    {
				    	SendWeahterInfo(MyApplication.LocalWeather);
				    }
				    
					break;
			   }
			   
		    }//switch
		
		}//onclick
		
	}//OnItemClicked

}//class end
