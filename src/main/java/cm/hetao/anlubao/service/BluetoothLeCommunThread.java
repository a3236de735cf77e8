/*
 * Turns a command string into GBK bytes and writes them to the shared characteristic in
 * MyApplication through the GATT connection passed to the constructor. Anything over 20 bytes is
 * split into consecutive 20-byte writes that are paced 10 ms apart.
 */
package cm.hetao.anlubao.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cm.hetao.anlubao.MyApplication;

import com.lanravex.util.Common;
import com.lanravex.util.Tools;

import java.io.UnsupportedEncodingException;

public class BluetoothLeCommunThread extends Thread {

	public volatile boolean isRun = true;
	boolean bRun = true;
	@SuppressWarnings("unused")
	private String fmsg = "", smsg = "";
	private BluetoothGatt mBluetoothGatt;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Message msg1 = serviceHandler.obtainMessage();
			msg1.obj = smsg;
			msg1.sendToTarget();
		}
	};
	private Handler serviceHandler = handler;

	// 构造函数传送蓝牙连接
	public BluetoothLeCommunThread(BluetoothGatt socket) {
		this.mBluetoothGatt = socket;
	}

	@SuppressLint("NewApi")
	public void SendCommandToMachine(String commands) {

		byte[] bytes = null;
		try {
			bytes = commands.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		/* 此处特别注意把所有的数据拆包成20个字节发送 */
		int packetSize = 20;// 控制一包传送数据量的变量
		int index = 0, total = bytes.length;
		int sublen;
		// 如果总数据总数不大于一包数据量，直接发送
		if (packetSize < total) {

			while (index < total) {
				sublen = total - index;
				byte[] by;
				Log.e("指令计数1", sublen + "=" + index);
				if (packetSize <= sublen) {
					by = Common.subBytes(bytes, index, packetSize);// 获得数组bytes中下标从index开始长度为packetSize的字节数
					index += packetSize;
				} else {
					by = Common.subBytes(bytes, index, sublen);// 获得数组bytes中下标从index开始长度为sublen的字节数
					// Advancing by the full packet size after the last short chunk still ends the
					// loop, because index then reaches or passes total.
					index += packetSize;
				}

				MyApplication.gattCharacteristic.setValue(by);
				mBluetoothGatt.writeCharacteristic(MyApplication.gattCharacteristic);// 蓝牙发送数据
				Tools.delay(10);
			}
		} else {
			MyApplication.gattCharacteristic.setValue(bytes);
			mBluetoothGatt.writeCharacteristic(MyApplication.gattCharacteristic);// 蓝牙发送数据
		}
	}
}
