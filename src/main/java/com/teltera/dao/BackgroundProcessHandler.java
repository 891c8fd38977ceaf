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
					// Runs handle, then waits until notifyJob has set hasJob. An exception while
					// waiting is logged and the loop continues.
					while(true){
						handle();
						try{
							// the monitor must be held to wait on the handler
							synchronized(BackgroundProcessHandler.this){
								while(!hasJob){
									BackgroundProcessHandler.this.wait();
								}
								hasJob=false;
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
	  * synchronized because notify needs the monitor. hasJob keeps a notify sent before the
	  * worker waits, so the worker runs handle once more instead of waiting.
	  */
	 public synchronized void notifyJob(){
		 hasJob=true;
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
