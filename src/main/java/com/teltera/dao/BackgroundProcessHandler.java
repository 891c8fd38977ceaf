package com.teltera.dao;

import com.teltera.util.KiteUtils;

public class BackgroundProcessHandler {
	
	
	private Thread thread;
	
	/**
	 * Created eagerly, so the null check in getHandler never finds it unset.
	 */
	private static BackgroundProcessHandler handler = new BackgroundProcessHandler();
	
	private boolean hasJob=false;
	
	 public static synchronized BackgroundProcessHandler getHandler(){
         if (handler == null) {
             handler = new BackgroundProcessHandler();
         }
         return handler;
    }
	 
	 /**
	  * Each call starts a new thread and overwrites the field; call it once.
	  */
	 public void run(){
		 thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
					// Runs handle, then waits until notifyJob. An exception while waiting is
					// logged and the loop continues.
					while(true){
						handle();
						try{
							// the monitor must be held to wait on the handler
							synchronized(BackgroundProcessHandler.this){
								BackgroundProcessHandler.this.wait();
							}
						}catch(Exception e){
							KiteUtils.info("BackgroundProcessHandler has notify");
						}
					}
			}
		});
		 thread.start();
	 }
	 
	 /**
	  * synchronized because notify needs the monitor. A notify sent before the worker waits is
	  * lost.
	  */
	 public synchronized void notifyJob(){
		 notify();
	 }
	 
	 public void checkJob(){
		 if(hasJob){
			 notifyJob();
		 }
	 }
	
	 private void handle(){
	 }

}
