/*
 * Downloads a URL to a local file in the background, reporting the size and the progress, and
 * removes the partial file when anything fails. The run checks the network first, then reads the
 * "URL" and "cacheFilename" params and streams the response through a 4096-byte buffer. It reports
 * MSG_FILE_LENGTH once, then MSG_PROGRESS after each chunk. A failure leaves its message for
 * getErrorMessage. setCancel or task cancellation stops the copy after the current chunk.
 */
package com.lanravex.task;

import android.content.Context;
import android.util.Log;

import com.lanravex.exception.APIException;
import com.lanravex.task.framework.GenericTask;
import com.lanravex.task.framework.TaskParams;
import com.lanravex.task.framework.TaskResult;
import com.lanravex.util.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/** 文件下载 */
public class DownloadFileTask extends GenericTask{

	Context mContext = null;
	String mError = "";
    
	/**
	 * Stays null until _doInBackground reads "cacheFilename", so getFilename is only meaningful
	 * after a run has started.
	 */
	String mFilename = null;
	
	/**
	 * Checked only after each chunk is written, so a cancel request takes effect once the next
	 * read returns.
	 */
	private boolean cancel=false;
	public DownloadFileTask(Context context) {
		mContext = context;
	}
	
	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	/** 错误 */
	public String getErrorMessage(){
		return mError;
	}
	
	/** 文件名 */
	public String getFilename() {
		return mFilename;
	}
	
    /**
     * First argument to onProgressUpdate; the second is the Content-Length (possibly -1) for
     * MSG_FILE_LENGTH and the running byte total for MSG_PROGRESS.
     */
    public static final int 	MSG_FILE_LENGTH = 1;
    public static final int 	MSG_PROGRESS = 2;


	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		InputStream inputStream = null;
		OutputStream output = null;
		try
		{
			// A result of 0 counts as no connection; the throw lands in the catch below, so the
			// task returns FAILED with that message.
			int ret=Tools.checkNet(mContext);
			if(ret==0)
			  throw new APIException("网络连接不可用");
			
			String murl=params[0].getString ("URL");
			mFilename = params[0].getString("cacheFilename");			
		    URL url = new URL(murl);		
		    URLConnection connection = url.openConnection();
			inputStream = connection.getInputStream();
			// Creates the target file, or truncates an existing one, before any bytes arrive.
			output =new FileOutputStream(mFilename);
			 byte data[] = new byte[4096];
			 int lenTotal = 0;
	         // URLConnection reports -1 when the response gives no length.
	         int fileLength = connection.getContentLength();
	         /* 返回文件大小 */
			 onProgressUpdate(MSG_FILE_LENGTH,fileLength);
			 // Reads until the byte count reaches Content-Length, e.g. 10000 bytes needs at least
			 // three reads of up to 4096. An unknown length of -1 reads until the stream ends; a
			 // stream that ends before Content-Length fails the download.
			 while (lenTotal<fileLength || fileLength<0)
			 {
				 int len = inputStream.read(data);
				 if (len<0 && fileLength<0)
					 break;
				 if (len<0)
					 throw new APIException("文件下载不完整");
				 lenTotal+=len; 	                          	              
	             output.write(data, 0, len);
	             onProgressUpdate(MSG_PROGRESS,lenTotal);
	             if (isCancelled() || cancel)
	            	 throw new APIException("下载已取消");
			 }
			 Log.d("DownloadDocumentTask","文件下载"+String.valueOf(lenTotal));
		} 
		catch (Exception e) 
		{
			//发生异常即删除下载文件
			File f = new File(mFilename == null ? "" : mFilename);
			// Runs for every exception, including cancellation and a short stream, so a failed run
			// leaves no file behind; a null name becomes an empty path, which is not a file, so
			// nothing is deleted.
			if (f.isFile()&&f.exists())
			{
				f.delete();
			}
			mError = e.getMessage();
			return TaskResult.FAILED;
		} 
		finally
		{
			try 
			{
				// Errors while closing are swallowed so they cannot change the result already
				// chosen.
				inputStream.close();
				output.close();
		    }
		    catch (Exception e)
		    {
		    	
		    }	    
		}
		return TaskResult.OK;
	}
}
