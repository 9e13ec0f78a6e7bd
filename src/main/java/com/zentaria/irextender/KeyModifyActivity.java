/*
 * Runs one infrared key-learning session over an MQTT connection. It asks the user to press a
 * remote key, publishes a learning command, then waits for the learned code and offers to try it,
 * learn again, save it or cancel. onCreate checks the network and client, reads the key extras and
 * shows the start dialog; its OK button calls learning(), which publishes and starts ModifyKey.
 * ChangeListener, attached to every Connection in onResume and removed in onPause, parses each
 * newest history line into the shared fields check, checklearning, checktry and IRdata. ModifyKey
 * and checkStatus poll those fields on background threads, and the save option returns learningMap
 * to the caller.
 */
package com.zentaria.irextender;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.zentaria.irextender.service.checkMQTT;
import com.zentaria.irextender.service.connectMQTT;
import com.zentaria.irextender.service.publishMQTT;
import com.zentaria.sample.ActionListener;
import com.zentaria.sample.Connection;
import com.zentaria.sample.Connections;
import com.zentaria.sample.MqttCallbackHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttException;

public class KeyModifyActivity extends Activity{

	/**
	 * Action of the broadcast sent before falling back to MainActivity when the network or client
	 * is gone, both in onCreate and in ModifyKey.
	 */
	private static final String MY_MESSAGE = "USER SAVE SUCCESS";
	/**
	 * Stays -1 when the caller passes no parent-class extra, which sends learning() down its
	 * non-air-conditioner branch.
	 */
	int iParentClass=-1;
	String learningKeyId;
	String learningDataId;
	String INTENT_LERANNING_KEYUUID = "learningKeyUUID";
	String learningKeyUUID;
	/**
	 * Alias of this, so the listener can reach runOnUiThread from inside its anonymous Runnable.
	 */
	private KeyModifyActivity clientConnections = this;
    connectMQTT testClientHandle;
    String clientHandle;
    String topic="topic";
    Connection currentClientStatus;
    String mqttTopic = null;
    /**
     * Single slot filled in onCreate with "WANClientID" plus FromMAC and handed to the
     * ActionListener used for both subscriptions in onResume.
     */
    String[] actionArgs = new String[1];
    Integer qos = 0;
    
    private ChangeListener changeListener = new ChangeListener();
	/**
	 * Every property change from a Connection is moved to the UI thread, and only that
	 * connection's newest history entry is read, so a line replaced before the Runnable runs is
	 * never seen.
	 */
	public class ChangeListener implements PropertyChangeListener{
		  //監聽呼叫的callback function
	    @Override
        public void propertyChange(final PropertyChangeEvent event) {

	    	clientConnections.runOnUiThread(new Runnable(){
                @Override
                 public void run(){
					  // Events from a connection without a handle are ignored; otherwise history
					  // must hold at least one entry, since index length-1 is read.
					  if(((Connection)event.getSource()).handle()!=null){
					  Spanned[] history = ((Connection)event.getSource()).history();
					  Log.d("Keymodify_callback", history[history.length-1].toString()+" FromMAC: "+FromMAC);
					  String buffer = history[history.length-1].toString();
					   // Status lines are told apart from device replies by the words they
					   // contain; only "Connection Lost" changes state, ending the ModifyKey wait
					   // with a false result and the "Connection fail" marker that onPostExecute
					   // turns into a restart message.
					   if(buffer.contains("Connection") || buffer.contains("Client Connected")){
					     if(buffer.contains("Connection Lost")){
					        check = false;
					        checklearning = false;
					    	IRdata = "Connection fail";
					        }
					          
					   }else{
					    	
					    	// The text before ":IRDevices" is the payload. Replies are matched
					    	// against FromMAC + MAC + a marker; with FromMAC "A" and MAC "B",
					    	// "AB245330XYZ" contains "AB245330", splits into ["AB", "XYZ"] and
					    	// leaves IRdata "XYZ".
					    	AfterSplit = history[history.length-1].toString().split(":IRDevices");
		                    Log.d("AfterSplit[0]" , AfterSplit[0]);
		                    // contains() accepts the prefix anywhere in the payload; a learned
		                    // code sets checklearning so ModifyKey returns true.
		                    if(AfterSplit[0].contains ( FromMAC + MAC + "245330")){
		                    	check = false;
		                        checklearning = true;
		                        String IRcode [] = AfterSplit[0].split("245330");
		                        IRdata = IRcode[1];
		                       }	   
		                    else if(AfterSplit[0].contains (FromMAC+ MAC + "275330" ) ){
		                        check = false;
		                        checklearning = true;
		                        String IRcode [] = AfterSplit[0].split("275330");
		                        IRdata = IRcode[1];
		                      }else if(AfterSplit[0].equals(FromMAC + MAC + "240340" ) || AfterSplit[0].equals(FromMAC + MAC + "270340" ) ){
		                         check = false;
		                    	 checklearning = false;
		                    	 IRdata = "NONE";
		                    	} // check whether sent action no response
		                    else if(AfterSplit[0].equals("ERROR")){
		                        check = false;
		                    	checklearning = false;
		                    	IRdata = "ERROR";
		                       }
		                    else if(AfterSplit[0].equals("BUSY")){ 
		                    	checktry = true;
		                    	} 
		                    else if(AfterSplit[0].equals("IDLE")){ 
		                    	checktry = false;
		                    	}
		                    
					    }
	                }
	            }
	     });
	  }
	}
	
	
    /**
     * Replaced by each device reply; starts empty so it is never null.
     */
    String[] AfterSplit = new String[0];
    /**
     * Written by the listener, cleared by ModifyKey before each wait and read by its
     * onPostExecute: empty, "NONE", "ERROR", "Connection fail" or a learned code.
     */
    String IRdata=""; 
    /**
     * Copy of IRdata taken only once a code of at least 160 characters is accepted; the try and
     * save options both use it.
     */
    String LearnData="";
    //sleep variable
    boolean checklearning = false;
    /**
     * Loop flag of ModifyKey.doInBackground; the listener or the timeout clears it, and it is set
     * back to true after each wait and before each learning run.
     */
    boolean check = true;
    /**
     * checkStatus keeps polling while this is true; only an IDLE reply clears it before the time
     * limit.
     */
    boolean checktry = true;
    //Status check
    checkMQTT checkMQTTconnection;
    /**
     * Holds the three connection actions that checkMQTTconnection listens for between onResume and
     * onPause.
     */
    IntentFilter intentFilter;


     /* ****************************************************************************************************************************************************************************************************************************************************
     *  @Purpose:OnCreate method
     *  This class use getIntent method to receive intent result, first call show learning dialog method then according user selection method
     *
     * ****************************************************************************************************************************************************************************************************************************************************
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    Log.d("onCreate", "onCreate");
	    // FromMAC and MAC, set two lines below, together form the prefix every device reply is
	    // matched against.
	    FromMAC = GlobalVariable.getFromMAC(this);
	    intentFilter = new IntentFilter();	
		intentFilter.addAction(GlobalVariable.INTENT_CONNECTION_LOST);
		intentFilter.addAction(GlobalVariable.INTENT_CONNECTION_SUCCESS);
		intentFilter.addAction(GlobalVariable.INTENT_CONNECTION_FAILED);
		testClientHandle = new connectMQTT();
		 
		Log.d("testClientHandle",testClientHandle.getSelectedClientHandle()==null ? KeyModifyActivity.class.getSimpleName()+
				" clientHandle is null...." : 
			KeyModifyActivity.class.getSimpleName()+" clientHandle is:"+testClientHandle.getSelectedClientHandle());
		 
		Log.e("testClientHandle.getSelectedClientHandle()", String.valueOf(testClientHandle.getSelectedClientHandle()));
		checkMQTTconnection = new checkMQTT();
		// This Connection is used by every later send, subscription and idle check in the
		// activity.
		currentClientStatus = testClientHandle.checkconnection(this);
		actionArgs[ 0] = "WANClientID" + GlobalVariable.getFromMAC(this);
        MAC = currentClientStatus.getClientHandleMAC();
	 
	    // Without a network or a connected client the activity finishes and opens no learning
	    // dialog.
	    if(!fp.isconnected(getApplicationContext()) || !currentClientStatus.isConnected()){
	        Intent _intent = new Intent();
           	_intent.setAction(MY_MESSAGE);
           	sendBroadcast(_intent);
           	Intent i = new Intent();
           	i.setClass(this, MainActivity.class);
           	startActivity(i);
	        finish();
	        return;
		}

	        final Intent intent = getIntent();	 

	        // Falls back to the current -1 when the extra is absent.
	        iParentClass = intent.getIntExtra(GlobalVariable.INTENT_PARAM_PARNETCLASS, iParentClass);
	        learningKeyId = intent.getStringExtra("learningKeyId");
	  	    learningDataId = intent.getStringExtra("learningDataId");
	  	    // Spliced between two string resources in the start dialog; a missing extra prints as
	  	    // "null" through string concatenation.
	  	    learningKeyname = intent.getStringExtra("learningKeyName");    
	  	    // Key id, data id and UUID may be null here; the save option stores them as empty
	  	    // strings.
	  	    learningKeyUUID = intent.getStringExtra(INTENT_LERANNING_KEYUUID);
	  		 
	  	    System.out.println("YUCK MODIFY KeyName :  "+learningKeyname);
	  	    System.out.println("YUCK MODIFY learningKeyId :  "+learningKeyId); 
	  	    System.out.println("YUCK MODIFY learningDataId :  "+learningDataId);
	        System.out.println("YUCK leanrning Start !! ");
		     //開啟學習提示dialog
	  	    openStartLearningDialog();
		  }
	
    /* ****************************************************************************************************************************************************************************************************************************************************
    *  @Purpose:openStartLearningDialog method
    *  Show the Dialog according to button 
    *
    * ****************************************************************************************************************************************************************************************************************************************************
    */
    private void openStartLearningDialog(){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.learning_rm_key);
		builder.setMessage(getApplicationContext().getResources().getString(R.string.learning_press_first)+learningKeyname
				+getApplicationContext().getResources().getString(R.string.learning_press_second));
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// The connection is checked again at click time, because it can drop while the
				// dialog waits; if it is down the activity closes without learning.
				if(currentClientStatus.isConnected()){
					//開始學習
					learning();
				}else{
					Toast.makeText(getApplicationContext(), R.string.restart_app, Toast.LENGTH_SHORT).show();
					finish();
			   }
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The cancel button also reports RESULT_OK, but with null data, so the caller
				// must tell it apart by the missing Intent.
				setResult(RESULT_OK, null);
				finish();
			}
		});
		
		builder.show();
	
	}

    /* ****************************************************************************************************************************************************************************************************************************************************
     *  @Purpose: learning method
     *  Sends the learning command to the remote control and waits for the learned code
     *
     * ****************************************************************************************************************************************************************************************************************************************************
     */
    public void learning(){
    	// Called from the start dialog's OK button and from the result dialog's "learn again"
    	// option; each call publishes once and starts a new ModifyKey.
    	Log.d(KeyModifyActivity.class.getSimpleName(),
	    		testClientHandle.getSelectedClientHandle() == null ? "clientHandle is null...." : 
	    		"testclientHandle is"+testClientHandle.getSelectedClientHandle());
	    try {
	    	    //根據遙控器機種選學習的formulate
	    	    if(iParentClass==GlobalVariable.REQUESTCODE_SelectAddUserDefineACActivity || iParentClass==GlobalVariable.REQUESTCODE_SelectAirConditionerActivity){
	    	    	
	    	        publishMQTT.publishToClientLearning(GlobalVariable.Cmd_Type.RT4,GlobalVariable.enum_topicType.Cmd,
	    					currentClientStatus, FromMAC, currentClientStatus.getClientHandleMAC(),27);
	    	    		
	    	    }else{
	    	    
	    	    	publishMQTT.publishToClientLearning(GlobalVariable.Cmd_Type.RT4,GlobalVariable.enum_topicType.Cmd,
    					    currentClientStatus, FromMAC, currentClientStatus.getClientHandleMAC(),24);
	    	    	Log.e("connection by learning AV", String.valueOf(currentClientStatus.isConnected()));
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		//顯示進度條
		check = true;		
		// check must be true when the task's loop starts; a false left by an earlier reply would
		// skip the wait entirely.
		new ModifyKey().execute();

   }
  
    /* ****************************************************************************************************************************************************************************************************************************************************
     *  @Purpose:openLearningResultDialog method
     *  Click brush code or try to click, learn again, cancel button 
     *
     * ****************************************************************************************************************************************************************************************************************************************************
     */
      String[] Option ;
      /**
       * The list order fixes the indexes tested below: 0 try, 1 learn again, 2 save code, 3
       * cancel.
       */
      private void openLearningResultDialog(){
     //讓使用者選擇重新嘗試刷入或是重新學習或是放棄
	     Option = new String[]{
	    		 				getApplicationContext().getResources().getString(R.string.learning_try),
	    		 				getApplicationContext().getResources().getString(R.string.learning_again),
                      		 	getApplicationContext().getResources().getString(R.string.sv_code), 
	                             getApplicationContext().getResources().getString(R.string.cancel)};
                      
	     new AlertDialog.Builder(this)

	     .setItems(Option, new DialogInterface.OnClickListener(){
	    	 public void onClick(final DialogInterface dialog, int which) {
	    	 
	    	     if(which==0){	    	    	
	    	    	    // A try is sent only when the client is idle and clicks are accepted;
	    	    	    // marking the client busy first makes the next try wait for an IDLE reply
	    	    	    // through checkStatus.
	    	    	    if(currentClientStatus.isClientIDLE() && clicksAccepted){
    					   try {
    						currentClientStatus.setClientIDLE(false);
    					  	publishMQTT.publishToClient(GlobalVariable.Cmd_Type.RT4,true,GlobalVariable.enum_topicType.Cmd,
	    					    currentClientStatus,FromMAC,currentClientStatus.getClientHandleMAC(),LearnData);
	    						} catch (InterruptedException e) {
	    							e.printStackTrace();
						     	}
                		  
	    					// keep the dialog open after the item click
	    					try {
	                           Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
	                           field.setAccessible(true);
	                     	   field.set(dialog, false);
	                        } catch (Exception e) {
	                          e.printStackTrace();
	                       	}
                
	    			}	  	                     		
	                     	else if(!currentClientStatus.isClientIDLE() && clicksAccepted){
	                     		Log.i("publish", "publish2 "+currentClientStatus.isClientIDLE());
	                     		clicksAccepted = false;
	                     		checkStatus check = new checkStatus();
	                     		check.execute(which);                		
	                     	}else{
	                     		Log.d("Click", "Click too quickly");
	                           }
           	    	
	    		}else if(which==1){
	    	    	 
	    				 // Relearning is gated like a try; the dialog is closed because learning()
	    				 // opens a new progress dialog and later a new result dialog.
	    				 if(currentClientStatus.isClientIDLE() && clicksAccepted){
	                          learning();
                    
	                   try {
	                       // mShowing is set back to true before dismiss(), since an earlier try
	                       // may have set it false to keep the list open.
	                       Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
	                      //設定可關閉dialog
	                        field.setAccessible(true);
	                        //設定關閉
	                        field.set(dialog, true);
	                        dialog.dismiss();
	                       
	                    } catch (NoSuchFieldException e) {
	                        e.printStackTrace();
	                    } catch (IllegalAccessException e) {
	                        e.printStackTrace();
	                    } catch (IllegalArgumentException e) {
	                        e.printStackTrace();
	                    }
	                }else{
	                	Log.d("Click", "Click too quickly");
	                }	    
	    				
	    	        }else if(which==2){
	    	        	try {
	                	String FirstCode = "25";
	                	// The stored code is "25" followed by LearnData; with LearnData "ABC" the
	                	// saved value is "25ABC".
	                	String SetCode = FirstCode + LearnData;
	                	// the try-send is over: release the client for the caller's sends
	                	currentClientStatus.setClientIDLE(true);
	                	System.out.println("YUCK Set Code : "+SetCode);
	                	
	                	HashMap<String, String> learningMap = new HashMap<String, String>();
	                	
	                	// Null ids become empty strings, so every value the caller reads from the
	                	// map is non-null.
	                	learningMap.put("learningKeyId", learningKeyId==null?"":learningKeyId);
	                	learningMap.put("learningDataId", learningDataId==null?"":learningDataId);
	                	learningMap.put("learningIRdata", SetCode);
	                	learningMap.put(INTENT_LERANNING_KEYUUID, learningKeyUUID==null?"":learningKeyUUID);
	                	
	                	//setIntent
	                	Intent in = new Intent();	
		                  
	                	// HashMap is Serializable, so the whole map travels as one extra.
	                	in.putExtra("learningMap", learningMap);	//put Hashmap
	                	in.putExtra("FromMAC", FromMAC);
	                	
	                	//取得Field修改   (至AlertDialog中取得mShowing)
	                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
	                    //設定可關閉dialog
	                    field.setAccessible(true);
	                    //設定關閉
	                    field.set(dialog, true);
	                    dialog.dismiss();
	                    
	                    // The caller gets learningMap and FromMAC.
	                    setResult(RESULT_OK,in);	//learningMap Hashmap
	                    finish();
	                    
	                   
	                } catch (NoSuchFieldException e) {
	                    e.printStackTrace();
	                } catch (IllegalAccessException e) {
	                    e.printStackTrace();
	                } catch (IllegalArgumentException e) {
	                    e.printStackTrace();
	                    }
                    }else if(which==3){
                    	// Closing this way sets no result, so the caller receives Activity's
                    	// default RESULT_CANCELED with no data.
                    	try {
                        //取得Field修改   (至AlertDialog中取得mShowing)
                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                        //設定可關閉dialog
                         field.setAccessible(true);
                         //設定關閉
                        field.set(dialog, true);
                        dialog.dismiss();
                        finish();
                        
                     } catch (NoSuchFieldException e) {
                         e.printStackTrace();
                     } catch (IllegalAccessException e) {
                         e.printStackTrace();
                     } catch (IllegalArgumentException e) {
                           e.printStackTrace();
                           }
	    	        }
                    }
                }).show();
       }	
	 
	/**
	 * Re-attached on each resume because onPause removes the receiver, listeners and callbacks.
	 */
	protected void onResume(){
		Log.d("irext", "Keymodifyactivity onResume");
		super.onResume();
		//註冊  checkMQTT
		registerReceiver(checkMQTTconnection, intentFilter);
			
		// The listener goes on every known connection, not only currentClientStatus, so a reply
		// arriving through any of them is parsed.
		Map<String,Connection> connections = Connections.getInstance(this).getConnections();
		for (Connection connection : connections.values()) {
			Log.e("IP", connection.getHostName());
			connection.registerChangeListener(changeListener);
			connection.getClient().registerResources(this);
			connection.getClient().setCallback(new MqttCallbackHandler(this,
					connection.getClient().getServerURI()
							+ connection.getClient().getClientId()));
		}
			
		// One ActionListener, built with the CONNECT action and actionArgs, serves both
		// subscriptions below.
		ActionListener callback = new ActionListener(this,
				ActionListener.Action.CONNECT, currentClientStatus.handle(),
				actionArgs);
	    	
		try {
			// Subscribes to the Sta and Rsp topics of the client's MAC at QoS 0; subscribe
			// failures are only printed, so learning can still start without them.
			currentClientStatus.getClient().subscribe("IRDevices/" + currentClientStatus.getClientHandleMAC() + "/Sta",
					qos.intValue(), this, callback);
			currentClientStatus.getClient().subscribe("IRDevices/" + currentClientStatus.getClientHandleMAC() + "/Rsp",
					qos.intValue(), this, callback);
		} catch (MqttException e) {
			e.printStackTrace();
		}

	
	}
	String learningKeyname = null;
	
	/**
	 * Supplies the network checks isconnected and isconnect_IR used in onCreate and after a code
	 * is learned.
	 */
	FoolProof fp = new FoolProof();
	
	/**
	 * Undoes onResume for every connection; a failure while clearing one connection's callback is
	 * swallowed so the loop still reaches the rest.
	 */
	protected void onPause(){
		  Log.d("irext", "keymodify onPause");
    	  Map<String,Connection> connections = Connections.getInstance(this).getConnections();
            //取消註冊  checkMQTT
          unregisterReceiver(checkMQTTconnection);

          for(Connection connection : connections.values()){
         	 Log.d("irext", "keymodify onDestroy unregister forloop "+connection.getHostName());
              connection.removeChangeListener(changeListener);
             try{
                 connection.getClient().setCallback(null); 
             
                 
                 connection.getClient().unregisterResources();
                 Log.d("onDestroy", String.valueOf(connection.getClient().toString()));
              }catch(Exception e){
            }
          }
          super.onPause();
    }
	  
    /* ****************************************************************************************************************************************************************************************************************************************************
     *  @Purpose:ModifyKey Asynctask
     *  Shows a progress dialog while waiting for the learned code from the sta topic;
     *  returns true when a learned code was received, otherwise false
     * ****************************************************************************************************************************************************************************************************************************************************
     */
      ProgressDialog pdialog;
      /**
       * Shows a non-cancelable progress dialog during the wait, so the user cannot leave before a
       * result arrives.
       */
      class ModifyKey extends AsyncTask<String, Integer, Boolean> {
    	  

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(KeyModifyActivity.this);
			pdialog.setCancelable(false);
			pdialog.setMessage(getApplicationContext().getResources().getString(R.string.press_rm_key));
			pdialog.show();
		}
		//take 15s to wait response to match
		@Override
		protected Boolean doInBackground(String... params) {
			// j counts one-second sleeps; j > 15 first holds after the 16th sleep, so with no
			// reply the wait lasts about 16 seconds.
			int j = 0;
			// Cleared so onPostExecute sees only this run's reply; after a timeout it stays empty
			// and gives the no-response message.
			IRdata = "";
    	           while(check){
    	        	  try {
    	        		    Thread.sleep(1000);
    	        		    Log.d("IRdata.length()", String.valueOf(IRdata.length()));
    	        		    j++;
    	        		    if(j>15){//wait 15s to return do nothing and pop up dialog
    	        		    	 check = false;//pop up dialog
    	        		         checklearning= false;
    	        		    }
                        } catch (InterruptedException e) {
                           e.printStackTrace();
                        }
    	            }
    	           
    	           // Restored at once so the next learning run enters its loop.
    	           check = true;
    	           // checklearning is true only when the listener matched a learned-code marker,
    	           // and it is cleared before returning so the next run starts false.
    	           if(checklearning){
    	        	   
    	        	   //判斷是否仍有網路連線
	            	   if(!fp.isconnected(getApplicationContext()) || !fp.isconnect_IR(getApplicationContext())){
	            	        Intent _intent = new Intent();
	            	       	_intent.setAction(MY_MESSAGE);
	            	       	sendBroadcast(_intent);
	            	       	Intent i = new Intent();
	            	       	i.setClass(KeyModifyActivity.this, MainActivity.class);
	            	       	startActivity(i);
	            	        finish();
	            	        checklearning = false;
	            	        return false;
	            		}
    	        	   checklearning = false;
    		           return true;
    	           }else{
    	                   return false;
    	           	  }    	
		}
	    //check the response IR code to process
    		
    		@Override
    		protected void onPostExecute(Boolean result) {
    			pdialog.dismiss();
    			Log.d("result", String.valueOf(result));
    			Log.d("IRdata.length()-onPost", String.valueOf(IRdata.length()));
    			// A false result is sorted by what the listener left in IRdata. Any other value is
    			// a code learned after the network went, and the activity is already finishing. A
    			// code too short to be one is reported as an error.
    			if(!result){
    				if(IRdata.length()==0){
    					Toast.makeText(getApplicationContext(), R.string.get_no_response, Toast.LENGTH_SHORT).show();
    					finish();
    				}else if(IRdata.equals("NONE")){
    					Toast.makeText(getApplicationContext(), R.string.no_press_button, Toast.LENGTH_SHORT).show();
    					finish();
    				}else if(IRdata.equals("ERROR")){
    					Toast.makeText(getApplicationContext(), R.string.something_wrong, Toast.LENGTH_SHORT).show();
    					finish();
                    }else if(IRdata.equals("Connection fail")){
    					Toast.makeText(getApplicationContext(), R.string.restart_app, Toast.LENGTH_LONG).show();
    					finish();
                    }
    			}else if(IRdata.length()>=160){
    				// Kept in LearnData so a later reply that overwrites IRdata cannot change the
    				// code being tried or saved.
    				LearnData = IRdata;
    				openLearningResultDialog();	
    				
    			}else{
    				Toast.makeText(getApplicationContext(), R.string.something_wrong, Toast.LENGTH_SHORT).show();
    				finish();
    			}
	    	}
	   }

      /* ****************************************************************************************************************************************************************************************************************************************************
      *  @Purpose:checkStatus Asynctask
      *  It will go to check remote control status in 5 seconds
      *
      * ****************************************************************************************************************************************************************************************************************************************************
      */
	  ProgressDialog wdialog;

    /**
     * Started by the try option when the client is still busy; it waits for an IDLE reply and then
     * accepts clicks again, or closes the activity on timeout.
     */
    class checkStatus extends AsyncTask<Integer, Void, Void>{

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// idlePolls is an activity field shared with onPostExecute, which reads it to tell a timeout from
		// success. It is reset here so an earlier run does not count.
		idlePolls = 0;
		// Not cancelable, so no other option can be picked while the wait runs.
		wdialog = new ProgressDialog(KeyModifyActivity.this);
		wdialog.setCancelable(false);
		wdialog.setMessage(getApplicationContext().getResources().getString(R.string.send_ir));
		wdialog.show();
	}

	@Override
	protected Void doInBackground(Integer... params) {
		// Polls every 500 ms until an IDLE line clears checktry. idlePolls passes 10 on the 11th pass, so
		// the wait gives up after about 5.5 seconds.
		while(checktry){
	    	  try {
				    Thread.sleep(500);
	    		    Log.d("checktry", String.valueOf(checktry));
	    		    idlePolls++;
	    		    if(idlePolls>10){
	    		    	// timed out: leave the state untouched, onPostExecute closes the activity
	    		    	return null;
	    		    }
                } catch (InterruptedException e) {
                   e.printStackTrace();
                }
	       }
		// On IDLE the state is reset for the next send. checktry goes back to true, the client is
		// marked idle, and clicksAccepted is set so clicks are accepted again.
		checktry = true;
		currentClientStatus.setClientIDLE(true);
		clicksAccepted = true;
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		wdialog.dismiss();
		// Same bound as the loop: idlePolls > 10 holds only after a timeout.
		if(idlePolls>10){
			Toast.makeText(getApplicationContext(), R.string.restart_app, Toast.LENGTH_SHORT).show();
			finish();
		}
	}
  }

    /**
     * Cleared when checkStatus starts and set back only after an IDLE reply, gating both the try
     * and learn-again options.
     */
    boolean clicksAccepted = true;
	
	/**
	 * Prefix of every matched reply, read from GlobalVariable in onCreate and also sent to the
	 * caller with the saved code.
	 */
	String FromMAC;
	String MAC;
	String buttonkey; 
	int idlePolls = 0;
	    
	    /**
	     * The home button finishes without setting a result, so the caller gets the same outcome
	     * as cancel.
	     */
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item){
	        boolean result;
	        switch(item.getItemId()){
	        case android.R.id.home:
	            finish();
	            result=true;
	            break;
	        default:
	        	 result = super.onOptionsItemSelected(item);
	            break;
	        }
	        return result;
	    }      
}
