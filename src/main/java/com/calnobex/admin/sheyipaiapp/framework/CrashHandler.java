/*
 * Installs itself as the process-wide uncaught-exception handler and keeps the previous handler.
 * When a crash reaches it, it prints the stack trace and shows a toast from a short-lived looper
 * thread. It then waits three seconds, starts SplashActivity in a new task and exits the process.
 * init must be called once to take effect. Static helpers also run shell commands through
 * Runtime.exec.
 */
package com.calnobex.admin.sheyipaiapp.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calnobex.admin.sheyipaiapp.application.CalnoBexApplication;
import com.calnobex.admin.sheyipaiapp.ui.SplashActivity;
import com.calnobex.admin.sheyipaiapp.utils.LogUtils;
import com.calnobex.admin.sheyipaiapp.utils.ToastUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CrashHandler implements Thread.UncaughtExceptionHandler {	 
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static CrashHandler instance;  
    private Context context;    
    private Thread.UncaughtExceptionHandler defaultHandler;
    private CrashHandler(){}  
    public static CrashHandler getInstance(){  
        if(instance==null){  
            instance=new CrashHandler();  
        }  
        return instance;  
    }  
    
     //捕获异常
    public void init(Context context){  
        this.context=context;  
        //获取系统默认的UncaughtException处理器  
        defaultHandler=Thread.getDefaultUncaughtExceptionHandler();  
        //设置该CrashHandler为全局的UncaughtException处理器  
        Thread.setDefaultUncaughtExceptionHandler(this);  
    }  
	
    //当UncaughtException发生时会转入该重写的方法来处理
    @Override  
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable; then the saved default handler
        // runs if there is one. Every other case goes to the restart branch.
        if(!handleException(ex) && defaultHandler!=null){  
            //如果用户没有处理则让系统默认的异常处理器来处理  
            defaultHandler.uncaughtException(thread, ex);  
        }else{ 
            try {  
                // The pause gives the toast thread time to show its message before the process is
                // killed.
                Thread.sleep(3000);  
            } catch (Exception e) {
                e.printStackTrace();  
            }
            //重启应用
            Intent intent=new Intent(CalnoBexApplication.context,SplashActivity.class);  
            // A new-task flag is needed because the start comes from the application context, not
            // an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
            CalnoBexApplication.context.startActivity(intent);
            
            // Exit code 1 ends the crashed process; the splash activity started above opens in a
            // fresh process.
            System.exit(1);  
        }  
	}
    private boolean handleException(Throwable ex) {
        if (ex == null) {  
            return false;  
        }
        //输出到本地
        ex.printStackTrace();  
        //使用Toast提示即将重启
        new Thread(){
            @Override
            public void run() { Looper.prepare();
              ToastUtils.showToast(CalnoBexApplication.context,"很抱歉,程序出现异常,即将重启.");
                Looper.loop();
            }
        }.start();
        
        return true;  
    } 
 
    
    public static Process clearAppData(String packageName)
	{
		// Success is reported whenever a process was started; the command's exit status is never
		// checked.
		Process process = execCommand("pm clear " + packageName);
		if (process == null)
		{
			LogUtils.logError("", "Clear app data packageName:" + packageName + ", FAILED !");
			ToastUtils.showToast(CalnoBexApplication.context, "删除失败");
		} else
		{
			LogUtils.logError("", "Clear app data packageName:" + packageName + ", SUCCESS !");
			ToastUtils.showToast(CalnoBexApplication.context, "删除成功");
		}
		return process;
	}
	/**
	 * Returns null if the command cannot be started. Otherwise it returns the running process
	 * without waiting for it or reading its output.
	 */
	public static Process execCommand(String command)
	{
		Process process = null;
		try
		{
			process = Runtime.getRuntime().exec(command);
		} catch (IOException e)
		{
			LogUtils.logError("", "exec Runtime commond:" + command + ", IOException" + e);
			e.printStackTrace();
		}
		LogUtils.logError("", "exec Runtime commond:" + command + ", Process:" + process);
		return process;
	}


    /**
     * Reads the command's standard output with lines joined by spaces, then waits for it to exit
     * (reading first keeps a full pipe from blocking it); the process is destroyed in every case.
     */
    public void runCommandAndWait(String cmd) throws IOException {
    	Runtime runtime = Runtime.getRuntime();
    final Process process = runtime.exec(cmd);
    try {
  	BufferedReader reader = new BufferedReader(new InputStreamReader(
  			process.getInputStream()));
  	StringBuffer sb = new StringBuffer();
  	String line;
  	while ((line = reader.readLine()) != null) {
  		sb.append(line).append(" ");
  	}
  	System.out.println(sb.toString());
	  	// Blocks until the command ends; a non-zero status is printed to standard error.
	  	int status = process.waitFor();
	
	  	if (status != 0) {
	  		System.err.println("exit value = " + process.exitValue());
	  	}
    } catch (InterruptedException e) { 
    	System.err.println(e);

    }finally{
        	try{
        	process.destroy();
         }catch(Exception e){
           }
    }
   }

}
