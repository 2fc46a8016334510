/*
 * Hosts the live web content in a LiveWebView, showing a progress dialog until a short background
 * pause ends. It then posts the shared header data to the home URL with the activity's "url" extra
 * appended. A row of radio buttons switches the web view between categories; that row is hidden
 * when the live type is 1. The back key and closeLive both open a confirmation dialog that
 * finishes the activity. A returned file pick is size-checked and then passed to the pending
 * mUploadMessage callback.
 */
package com.rentevo.nexus2.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.File;

public class RentevoLiveActivity extends Activity {
	
	private LiveWebView webView = null;
	RentevoLiveProgressDialog dialog;
	
	public static String selectedImagePath;
	public static String filemanagerstring;
	/**
	 * All three request codes equal 1, so a result for any of them is handled as a file-chooser
	 * result.
	 */
	public static final int FILECHOOSER_RESULTCODE = 1;
	public static final int PICK_IMAGE = 1;
	public static final int SELECT_PICTURE = 1;
	
	/**
	 * Pending file-chooser callback, kept in a static field; each result path below answers it at
	 * most once and then sets it to null.
	 */
	public static ValueCallback<Uri> mUploadMessage;
	
	/**
	 * Created with the activity on the main thread, so runnables posted in changeCategory run on
	 * the UI thread.
	 */
	Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        System.out.println("+-------------------------------");
		System.out.println("|	RentevoLive Activity  ");
		System.out.println("+-------------------------------");
		
		setContentView(com.facebook.android.R.layout.com_facebook_picker_checkbox);
		
		RadioGroup rg = (RadioGroup)findViewById(com.facebook.android.R.id.buttons);
        
		// Type 1 has no category row, so the listener is attached only for other types.
		if (RentevoLive.shared().mLiveType == 1) {
			rg.setVisibility(View.GONE);
		} else {
			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if(checkedId == com.facebook.android.R.id.buttonA) {
						// Clearing the check lets another tap on the same button fire again;
						// clearCheck reports id -1, which matches no branch, and changeCategory
						// shows the highlight with setSelected instead.
						if (rg != null) rg.clearCheck();
						changeCategory(1);
					} else if (checkedId == com.facebook.android.R.id.buttonB) {
						if (rg != null) rg.clearCheck();
						changeCategory(2);
					} else if (checkedId == com.facebook.android.R.id.buttonC) {
						if (rg != null) rg.clearCheck();
						changeCategory(3);
					} else if (checkedId == com.facebook.android.R.id.buttonD) {
						if (rg != null) rg.clearCheck();
						changeCategory(4);
					}
				}
			});
		}
        
		webView = (LiveWebView) findViewById(com.facebook.android.R.id.content);
		
		// Cancelable, so the user may close it early; startLoadUrl still cancels it and drops the
		// reference.
		dialog = new RentevoLiveProgressDialog(RentevoLiveActivity.this);
		dialog.setCancelable(true);
		dialog.show();
		
		// The first load starts from the task's onPostExecute on the main thread, after its 80 ms
		// pause.
		new WebLoadTask().execute();
    }
    
    /**
     * Closes the progress dialog, then posts the header data as the request body to the home URL
     * with the "url" extra appended; getBytes here uses the platform's default charset.
     */
    private void startLoadUrl() {
		
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
		
		String _url = getIntent().getStringExtra("url");
		String _data = RentevoLive.shared().getHeaderData();
			
		if (webView != null)
			webView.postUrl(RentevoLive.shared().getHomeUrl()+_url, _data.getBytes());
	}
    
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Setting the container's own layout params again asks it to lay out again; any
			// failure, such as a missing view, is ignored.
			FrameLayout f = (FrameLayout)findViewById(com.facebook.android.R.id.com_facebook_picker_title_container);
			FrameLayout.LayoutParams pl = (FrameLayout.LayoutParams)f.getLayoutParams();
			f.setLayoutParams(pl);
		} catch (Exception e) {
			
		}
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean bResult = false; 
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: { 
				// The back key is always consumed; the close dialog appears only after the page
				// has finished loading, so earlier presses do nothing.
				if (webView != null && webView.isPageFinished)
					showCloseDialogue();
				bResult = true; 
				break; 
			}
			default:
				bResult = super.onKeyDown(keyCode, event);
		}	 
		return bResult; 
	}
	
	/**
	 * Posts the work to mHandler so it runs on the UI thread from any caller. It unselects all
	 * four buttons, then for index 1 to 4 selects the matching one and, unless _isOnlyButton,
	 * loads that category. Index 5 loads a category with no button highlighted; any other index
	 * only clears the highlight.
	 */
	public void changeCategory(final int _categoryInex, final boolean _isOnlyButton) {
		System.out.println("+-------------------------------");
		System.out.println("|	changeCategory : 	 " + _categoryInex);
		System.out.println("+-------------------------------");
		
		mHandler.post(new Runnable() {
			public void run() {
				
				RadioGroup rg = (RadioGroup)RentevoLiveActivity.this.findViewById(com.facebook.android.R.id.buttons);
				
				RadioButton buttonA = (RadioButton)rg.findViewById(com.facebook.android.R.id.buttonA);
				if (buttonA != null) buttonA.setSelected(false);
				
				RadioButton buttonB = (RadioButton)rg.findViewById(com.facebook.android.R.id.buttonB);
				if (buttonB != null) buttonB.setSelected(false);
				
				RadioButton buttonC = (RadioButton)rg.findViewById(com.facebook.android.R.id.buttonC);
				if (buttonC != null) buttonC.setSelected(false);
				
				RadioButton buttonD = (RadioButton)rg.findViewById(com.facebook.android.R.id.buttonD);
				if (buttonD != null) buttonD.setSelected(false);
				
				switch (_categoryInex) {
					case 1: {
						if (buttonA != null) buttonA.setSelected(true);
						if (_isOnlyButton == false && webView != null)
							webView.loadCategoryUrl(1);
					} break;
					case 2: {
						if (buttonB != null) buttonB.setSelected(true);
						if (_isOnlyButton == false && webView != null)
							webView.loadCategoryUrl(2);
					} break;
					case 3: {
						if (buttonC != null) buttonC.setSelected(true);
						if (_isOnlyButton == false && webView != null)
							webView.loadCategoryUrl(3);
					} break;
					case 4: {
						if (buttonD != null) buttonD.setSelected(true);
						if (_isOnlyButton == false && webView != null)
							webView.loadCategoryUrl(4);
					} break;
					case 5: {
						if (_isOnlyButton == false && webView != null)
							webView.loadCategoryUrl(5);
					} break;
				}
			}
		});
	}
    
	/**
	 * Selects the button and also loads the category; the radio listener uses this form.
	 */
	public void changeCategory(int _categoryInex) {
		changeCategory(_categoryInex, false);
	}
	
	/**
	 * Shows the same confirmation as the back key, but without the page-finished check.
	 */
	public void closeLive() {
		showCloseDialogue();
	}
	
	/**
	 * Finishes the activity at once, with no confirmation dialog.
	 */
	public void logoutAndcloseLive() {
		finish();
	}
    
    /**
     * The positive button finishes the activity; the negative one only closes the dialog and keeps
     * the activity open.
     */
    private void showCloseDialogue() {
		AlertDialog.Builder alert = new AlertDialog.Builder(RentevoLiveActivity.this)
	    .setTitle(com.google.android.gms.R.color.common_signin_btn_light_text_default)
	    .setMessage(com.google.android.gms.R.color.common_signin_btn_light_text_pressed)
	    .setPositiveButton(com.google.android.gms.R.color.common_signin_btn_dark_text_disabled, 
			new DialogInterface.OnClickListener() {      
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
	    		}
	    })
	    .setNegativeButton(com.google.android.gms.R.color.common_signin_btn_dark_text_focused, 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) { 
	    			// do nothing
	    		}
	    	});        
		alert.create().show();
    }
    
    /**
     * Web Loader Task
     *
     */
    class WebLoadTask extends AsyncTask<Integer, Integer, Integer> {
		
    	public WebLoadTask() {
			
		}
		
		@Override
		public Integer doInBackground(Integer... in) {
			// Only the pause matters: onPostExecute starts the load without reading the returned
			// value.
			SystemClock.sleep(80);
			return 1;
		}

		/**
		 * 백그라운드 처리가 종료될 때 호출되어지는 메서드이다.
		 * doInBackground 의 결과값이 object 이면 이 함수의 in 값이 된다. 
		 */
		@Override
		public void onPostExecute(Integer in) {
			startLoadUrl();
		}
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	System.out.println("+-------------------------------");
		System.out.println("|	onActivityResult : 	 " + resultCode);
		System.out.println("+-------------------------------");
		
    	
    	// A pick or a cancel answers mUploadMessage; other result codes leave it pending.
    	if(resultCode==RESULT_OK){  
            if(requestCode==FILECHOOSER_RESULTCODE){  
                if (null == mUploadMessage) return;  
                // resultCode is already RESULT_OK here, so result is null only when no intent came
                // back.
                Uri result=data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                
                boolean bSuccess = true;
                try {
	                // getPath maps the content Uri to a file path through the media store so the
	                // file size can be read.
	                File img = new File(getPath(result));
	    			
	    			long sizeInByte = img.length();
	    			
	    			// 5MB 넘는지 검사 (5MB = 5 * 1024 * 1024 Byte)
	    			if (sizeInByte > 5242880L) 
	    			{
	    				// An oversized file is refused: the alert tells the user, and the callback
	    				// receives null below.
	    				bSuccess = false;
	    				try {
		    				new AlertDialog.Builder(RentevoLiveActivity.this)
		    				.setTitle(com.google.android.gms.R.color.common_signin_btn_light_text_default)
		    	    	    .setMessage(com.google.android.gms.R.color.common_signin_btn_light_text_disabled)
		    	    	    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		    	    	    	 public void onClick(DialogInterface arg0, int arg1) {
		    	    	    		
		    	    	    	 }
		    	    	    })
		    	    	    .setCancelable(true)
		    	    	    .create()
		    	    	    .show();
	    				} catch (Exception e) { }
	    			}   
	    			
                } catch (Exception e) {
                	// The size can't be read where the provider gives no file path; the pick stands.
                }
                
                // The callback gets the Uri when the size passed or could not be read, and null
                // for an oversized file.
                if (bSuccess) {
                	mUploadMessage.onReceiveValue(result);  
                } else {
                	mUploadMessage.onReceiveValue(null);
                }
                
	            // Once cleared, a later result with no new chooser pending returns early at the
	            // null check.
	            mUploadMessage=null;  
            }  
        }else if(resultCode==RESULT_CANCELED && mUploadMessage != null){  
            mUploadMessage.onReceiveValue(null);  
            mUploadMessage = null;  
        }  
    	
    }
    
    /**
     * Reads the DATA column of the first row, or returns null when the query returns no cursor; an
     * empty cursor makes getString throw, and the caller's catch absorbs that.
     */
    public String getPath(Uri uri) {
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		return null;
	}
	
}
