/*
 * Turns an incoming call into a device command. When the phone starts ringing, the caller's number
 * is looked up in the contacts. Either the contact name or the raw number is then wrapped by
 * Commond.TelComeIn and sent with Commond.SendDataToBlueBooth. The context lives in a static field
 * that the one-argument constructor sets and the static getPeople lookup reads, so a listener must
 * have been built with a context before either runs.
 */
package Listeners;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cm.hetao.anlubao.service.Commond;

public class TelListener  extends PhoneStateListener {
    /**
     * Shared by all instances; the no-argument constructor leaves it as an earlier one-argument
     * construction set it.
     */
    private static Context context;
    public TelListener(Context context) {
        this.context = context;
    }
    public TelListener() {
        super();
    }
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING://响铃
                String name=getPeople(incomingNumber);
                // An empty name means no contact matched: type 2 carries the number and type 1
                // carries the name. For example, an unknown caller gives TelComeIn(2,
                // incomingNumber).
                int type=name.equals("")?2:1;
                String command= Commond.TelComeIn(type,name.equals("")?incomingNumber:name);
                Commond.SendDataToBlueBooth(context,command);
                break;
        }
    }

    /**
     * 广播命令
     * @param action
     * @param cmd
     */
    private void broadcastUpdateAddCommand(final String action, String cmd) {
        final Intent intent = new Intent(action);
        intent.putExtra("BLUE_TOOTH_DATA", cmd);
        context.sendBroadcast(intent);
    }


    /**
     * Returns the display name of the first contact phone row whose NUMBER equals mNumber exactly,
     * or an empty string when the query gives no cursor or no rows.
     */
    public  static String getPeople( String mNumber) {
        String name="";
        String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };
        //获取源数据库(GCN联系人数据库或手机联系人库)
        ContentResolver mResolver = context.getContentResolver();
        Cursor cursor = mResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[]{ String.valueOf(mNumber) }, null);
        if (cursor == null) {
            name = "";
        }else {
            // 只取第一个匹配的联系人
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                name = cursor.getString(nameFieldColumnIndex);
            }
            //最后释放游标
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

}
