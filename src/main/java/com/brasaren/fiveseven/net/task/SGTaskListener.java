/*
 * Callback base whose overloads all do nothing, so a subclass overrides only the hooks it needs;
 * SGTaskPool and UpLoadLogTask call some of them.
 */
package com.brasaren.fiveseven.net.task;

public class SGTaskListener {
    
    public void onPreExecute(Object object){
    
    }

    public void onPreExecute(){
        
    }

    public void update(){
        
    }
    
    public void update(int statusCode, String content){
        
    }
    
    public void update(String response){
        
    }
    
    public void update(int threadId){
        
    }
}
