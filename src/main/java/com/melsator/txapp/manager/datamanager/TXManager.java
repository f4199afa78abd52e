/*
 * Base for the data managers: it holds four callback slots that subclasses fire from their HTTP
 * response handlers. Each request method uses a fixed slot, so the caller must set that slot
 * before starting the request.
 */
package com.melsator.txapp.manager.datamanager;

import com.melsator.txapp.interfaces.ICallBack;

public class TXManager {
	
	// 定义一个接口变量  
    public ICallBack callBack;
    public ICallBack callBack2;
    public ICallBack callBack3;
    public ICallBack callBack4;
 
    // 初始化接口  
    public void setCallBack(ICallBack callBack) {  
        this.callBack = callBack;  
    }
    
    public void setCallBack2(ICallBack callBack2) {  
        this.callBack2 = callBack2;  
    }
    
    public void setCallBack3(ICallBack callBack3) {  
        this.callBack3 = callBack3;  
    }
    
    public void setCallBack4(ICallBack callBack4) {  
        this.callBack4 = callBack4;  
    }
    
}
