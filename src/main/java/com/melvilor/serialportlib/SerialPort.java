/*
 * Opens a serial device through native code and exposes it as Java streams. openPort must succeed
 * before getInputStream or getOutputStream return anything other than null. Both streams share one
 * FileDescriptor built from the native handle, and closePort hands that handle back to native
 * close.
 */
package com.melvilor.serialportlib;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
	private FileInputStream inputStream;
	private FileOutputStream outputStream;

	private int fd;
	
	private String path;
	private int baudRate;
	int flags = 0;
	
	public SerialPort(String devPath, int br, int f)
	{
		path = devPath;
		baudRate = br;
		flags = f;
	}

	public void closePort()
	{
		close(fd);
	}
	
	public boolean openPort()
	{
		// A negative handle means the native open failed.
		fd = open(path, baudRate, flags);
		if(fd < 0)
		{
			return false;
		}
		
		FileDescriptor fileDescriptor = getFileDescriptor(fd);
		if(fileDescriptor == null)
		{
			// Releases the native handle and marks it as -1 when it cannot be wrapped, so no
			// streams are created for it.
			close(fd);
			fd = -1;
			return false;
		}
		
		inputStream =  new FileInputStream(fileDescriptor);
		outputStream = new FileOutputStream(fileDescriptor);
		
		return true;
	}
	
	public InputStream getInputStream() {
		return inputStream;
	}
	
	public OutputStream getOutputStream() {
		return outputStream;
	}
	
	
	public native static int powerh8(int mode);
	private static native FileDescriptor getFileDescriptor(int fd);
	private native static int open(String path, int baudRate, int flags);
	private native void close(int fd);
	private native void setBaud(int fd, int baudRate);

	static {
		// Runs once when the class is initialized. Every native method here depends on this
		// library being loaded.
		System.loadLibrary("serialportlib");
	}
}
