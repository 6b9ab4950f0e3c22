package org.melrodex.ui.viewer.views;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import org.melrodex.core.SinglePageController;
import org.melrodex.droids.mupdf.codec.MuPdfPage;
import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.ViewerActivityController;

public class HtmlSlideShow {
	
    
	int PIC_WIDTH;
	public static String localFilePath;
	public static int localx;
	public static int localy;
	public static int localWidth;
	public static int localHeight;
	public static int localPageNo;
	int rule;
	private Handler mHandler = new Handler();
	
	
	public static Activity PdfActivity;  // Get pdfActivity in constructor
	
	 public MyJavaScriptInterface myJavaScriptInterface;
 	
	 public static RelativeLayout helpPopupLayout; // Main layout in which 'helpPopupLayout2' and the WebView are added
	
	
	 public static HTML5WebView WB;
	 RelativeLayout helpPopupLayout2;
	 RelativeLayout.LayoutParams WebView_params;
	 RelativeLayout.LayoutParams helpPopupLayout2_params;
	 int leftMargin,rightMargin,topMargin;
	 int layoutHeight,layoutWidth,CoordY,popupheight;
	 public int page_l_diff;
	
	
	
	
	// Constructor
	
	public HtmlSlideShow(Activity activity){
        PdfActivity = activity;	
    }
	
	
	 // Method to create html popup
	 
	 public void createHtmlPopup(int x,int y,int w,int h,int PageNo,String FilePath){  
		 // An earlier popup is removed and its WebView destroyed
		 if(helpPopupLayout != null )
			 {
			 	((ViewGroup) helpPopupLayout.getParent()).removeView(helpPopupLayout);
			 	WB.destroy();
			 }
				localFilePath=FilePath;
		 
				// Main RelativeLayout in which all other layouts ("helpPopupLayout2" , "WebView") are kept
				helpPopupLayout = new RelativeLayout(PdfActivity);
				RelativeLayout.LayoutParams helpPopupLayout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);		
				helpPopupLayout.setLayoutParams(helpPopupLayout_params);
				helpPopupLayout.setPadding(0, 0, 0, 0);
						helpPopupLayout.setBackgroundColor(Color.TRANSPARENT);
						
					// Relative Layout -> Main Layout	
			        
					helpPopupLayout2 = new RelativeLayout(PdfActivity);
					helpPopupLayout2_params = new RelativeLayout.LayoutParams(((int)SinglePageController.width_delta + w) ,h); 
					
					
					helpPopupLayout2_params.leftMargin=((int) SinglePageController.width_delta + x);
					helpPopupLayout2_params.topMargin=y;
					
					helpPopupLayout2.setLayoutParams(helpPopupLayout2_params);
					
					helpPopupLayout.addView(helpPopupLayout2, helpPopupLayout2_params);
					
					// WebView for PopUp Layout (Relative Layout -> Main Layout -> Popup)
					WebView_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					WebView_params.setMargins(0, 0, 0, 0);
					WebView_params.addRule(RelativeLayout.BELOW,61);					    		
					WB = new HTML5WebView(PdfActivity);		// Instance of HTML5Webview				
					WB.setLayoutParams(WebView_params);
					WB.setId(62);
					WebSettings webSettings = WB.getSettings();
					
					 webSettings.setJavaScriptEnabled(true);  // enable java script
					 webSettings.setSupportZoom(false);      //disable zooming on webview
					 webSettings.setUseWideViewPort(true);
					 webSettings.setAllowFileAccess(true);  // the pages are local files
					
					
					 WB.loadUrl(FilePath);		// Load Url of webview
					myJavaScriptInterface = new MyJavaScriptInterface(PdfActivity);  // Set java script interface of webview
					WB.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction"); 
					helpPopupLayout2.addView(WB, WebView_params);		// Add Webview into popup main layout
					
					PdfActivity.addContentView(helpPopupLayout, helpPopupLayout_params);
					helpPopupLayout.setVisibility(View.VISIBLE);
	}
	 
	 /// Hide (set visibility - View.INVISIBLE) helpPopupLayout ///
	 
	public void close_layout() {
		try{ 
			if(helpPopupLayout != null ){
				
				helpPopupLayout.setVisibility(View.INVISIBLE);
				
				}
		}
		catch(Exception e){}
	}
	
	
	public void createpopup(){
	  try{
		     createHtmlPopup(localx, localy, localWidth, localHeight, localPageNo, localFilePath);
		     helpPopupLayout.setVisibility(View.VISIBLE);
		  } catch(Exception e){}
	}
	
	public void pauseMediaPlayer(){
		Log.i("came in","pauseMediaPlayer");
		WB.loadUrl("javascript:pauseMediaPlayer();");
	}
	
	// Java script interface  
		public class MyJavaScriptInterface   
	    {
			Activity mContext;
			HtmlSlideShow pop;
			
			
			/** Instantiate the interface and set the context */
		    MyJavaScriptInterface(Activity c) {
		        mContext = c;
		        pop = new HtmlSlideShow(c);
		    }
	
		    /** Function to close the webview in web */
		    @JavascriptInterface
		    public void closePopup(){
		    	PdfActivity.runOnUiThread(new Runnable(){
		    		public void run(){
		    			close_layout();
		    		}
		    	});
		    }
		    
		    /** Function to reload the popup page */
		    @JavascriptInterface
		    public void closeVideoPopup(){
		    	try{
		    	PdfActivity.runOnUiThread(new Runnable(){
		    		public void run(){
		    			WB.loadUrl(localFilePath);
		    		}
		    	});
		    	}
		    	catch(Exception e){
		    		
		    	}
		    }
		    
		    
		    /** Function to get url of the video in web **/
		    
		    @JavascriptInterface
		    public void storeUrl(String url){
		    	WB.videoUrl = url;
		    	
		    }
	
		    /** Function to get seek time of current video **/
		    
		    @JavascriptInterface
		    public void getseekTime(){
		    	PdfActivity.runOnUiThread(new Runnable(){
		    		public void run(){
		    			WB.loadUrl("javascript:getseekTime();");
		    		}
		    	});
		    }
		    
		    /** Function to store the current time of the video **/
		    
		    @JavascriptInterface
		    public void storedTime(float f){
		    	WB.currTime=(int)f;
		    	 Log.i("Current Time:: "+f,"Test");
		    	
		    }
	    
		 // Function which is used to jump to particular page
		    
	    @JavascriptInterface
	    public void jumpPage(final String pageNo){
	    	final int position=Integer.parseInt(pageNo)+2;
	    	
	    		PdfActivity.runOnUiThread(new Runnable(){
	    			
	    			public void run(){
	    				if(ViewerActivity.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		    				{    					
		    					 ViewerActivityController.controller.goToPage(position,0,0);
		    				}	    				
		    				else        			
		    				{
		    					PageViewToolbarControls.contentFlag=true;
		    					ViewerActivity.orientationFlag = false;
			    				if(position%2==0)
			    				 ViewerActivityController.controller.goToPage(position-1,0,0);
			    				else
			    				 ViewerActivityController.controller.goToPage(position,0,0);		    					
		    				}
	    				closePopup();   // Close popup after jumping to page
	    			}
	    		});
	    }
	    
	    // Function to adjust popup on screen
	    
	    @JavascriptInterface
	    public void adjustVideoPopup(){
	    	Log.i("came in","adjustVideoPopup");
	    	if(CoordY > MuPdfPage.viewHeight/2)
	    	{
	    		Log.i("came in","11");
	    		if(popupheight > MuPdfPage.viewHeight)
	    			helpPopupLayout2_params.topMargin = CoordY;
	    	}
	    	else {
	    		Log.i("came in","12");
	    		if(popupheight > MuPdfPage.viewHeight)
	    			helpPopupLayout2_params.topMargin = 50;
	    			else
	    			helpPopupLayout2_params.topMargin = topMargin;
	    	}
	    	
	    }
		    
	    
	}
	
	

	
}
