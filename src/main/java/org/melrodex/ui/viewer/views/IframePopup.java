package org.melrodex.ui.viewer.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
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

@TargetApi(Build.VERSION_CODES.FROYO)
public class IframePopup {
	
    
	int PIC_WIDTH;
	public static String localFilePath;
	public static int localx;
	public static int localy;
	public static int localWidth;
	public static int localHeight;
	public static int localPageNo;
	int rule;
	
	public static Activity PdfActivity;  // Get pdfActivity in constructor
	
	 public MyJavaScriptInterface myJavaScriptInterface;
 	
	 public static RelativeLayout helpPopupLayout; // Main layout in which 'helpPopupLayout2' and the WebView are added
	 public static RelativeLayout helpPopupLayout1;
	
	 public static HTML5WebViewForIFrame WB;
	 RelativeLayout helpPopupLayout2;
	 RelativeLayout.LayoutParams WebView_params;
	 RelativeLayout.LayoutParams helpPopupLayout2_params;
	 int leftMargin,rightMargin,topMargin;
	 int layoutHeight,layoutWidth,CoordY,popupheight;
	 public int page_l_diff;
	
	// Constructor
	
	public IframePopup(Activity activity){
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
					helpPopupLayout2_params = new RelativeLayout.LayoutParams(w ,h); 
									
					helpPopupLayout2_params.leftMargin=((int) SinglePageController.width_delta + x);
					helpPopupLayout2_params.topMargin=y;
					
					
					helpPopupLayout2.setLayoutParams(helpPopupLayout2_params);
					
					helpPopupLayout.addView(helpPopupLayout2, helpPopupLayout2_params);
					
					// WebView for PopUp Layout (Relative Layout -> Main Layout -> Popup)
					WebView_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					
					WB = new HTML5WebViewForIFrame(PdfActivity);
					
					WB.setLayoutParams(WebView_params);
					WebSettings webViewSettings = WB.getSettings();
					
				    // Set WebView Properties
				            webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
				            webViewSettings.setJavaScriptEnabled(true);
				            webViewSettings.setAllowFileAccess(true);  // the pages are local files
				            webViewSettings.setPluginsEnabled(true);
				            webViewSettings.setBuiltInZoomControls(true); 
						 
				            webViewSettings.setPluginState(WebSettings.PluginState.ON);
				             
				             
				      //  Load local html file in WebView
				             
				             
				             WB.loadUrl("file://"+FilePath); // IFRAME URL
				             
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
			IframePopup pop;
			
			
			
	        
			/** Instantiate the interface and set the context */
		    MyJavaScriptInterface(Activity c) {
		        mContext = c;
		        pop = new IframePopup(c);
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
		    			WB.loadUrl("file://"+localFilePath);
		    		}
		    	});
		    	}
		    	catch(Exception e){
		    		
		    	}
		    }
		    
		    
		    /** Function to log the coordinates reported by the page **/
		    
		    @JavascriptInterface
		    public void coords(final int x,final int y,final int w,final int h){ 
		    	Log.i("x:: "+x, "y:: "+y);
		    	Log.i("w:: "+w, "h:: "+h);
		    }
		    
		    /** Function to get url of the video in web **/
		    
		    @JavascriptInterface
		    public void storeUrl(String url){
		    	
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
		    
		    /** Function to receive the current time of the video **/
		    
		    @JavascriptInterface
		    public void storedTime(float f){
		    	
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
		    					PageViewToolbarControls.contentFlag = true;
		    					ViewerActivity.orientationFlag = false;
			    				if((position%2) == 0)					    				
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
