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
import android.widget.VideoView;

import org.melrodex.core.AbstractViewController;
import org.melrodex.core.HScrollController;
import org.melrodex.droids.mupdf.codec.MuPdfPage;
import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.ViewerActivityController;
import org.melrodex.ui.viewer.viewers.SurfaceView;

public class HtmlPopup {
	
    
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
	 VideoView myVideoView;
	
	
	
	
	// Constructor
	
	public HtmlPopup(Activity activity){
        PdfActivity = activity;	
    }
	
	
	 // Method to create html popup
	 
	 public void createHtmlPopup(int x,int y,int w,int h,int PageNo,String FilePath){  
	 //	 link offset is applied only at the default zoom
		 if (AbstractViewController.zoomf == 1.0){
    		    page_l_diff = (int)HScrollController.link_ldiff;    		    
    		}else {
    			page_l_diff = 0;
    		}
		// If popup is in open state close the popup, then remove it and destroy its WebView
		 if(helpPopupLayout != null )
			 {
			 	close_layout();
			 	pauseMediaPlayer();
			 	((ViewGroup) helpPopupLayout.getParent()).removeView(helpPopupLayout);
			 	WB.destroy();
			 }
		 				
				// Initialize local variables
				localx=x;
				localy=y;				
				localFilePath=FilePath;				
			
				// Adjust Popup according to orientation if it is in portrait mode		    
		    if(PdfActivity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
			    {		    	
		    	
		    	// Calculate Layout Width
		    	layoutWidth=(int) (MuPdfPage.viewWidth*0.6);
		    	
					    	// Calculate Left Margin
						    if(x > MuPdfPage.viewWidth/2)
						    	{
						    	leftMargin=x-layoutWidth;								    
						    		if(AbstractViewController.LinkTypeRef==4)
						    			leftMargin=0;								    		
						    	}
						    else 					    
						    	leftMargin=w;
		    	
			    				    
				    // Calculate Layout Height 
						    	if(h>MuPdfPage.viewHeight)
						    		layoutHeight=MuPdfPage.viewHeight-y;
						    	else
						    		layoutHeight=RelativeLayout.LayoutParams.WRAP_CONTENT;
		    
			    				
			    // Calculate Right Margin , Top Margin
				    	rightMargin=0;
						topMargin=y + SurfaceView.statusBarHeight;
						
			    }
		    
		    // Adjust Popup according to orientation if it is in Landscape mode	    
		    else
			    {			    	
			    			    							
		    					    	
			    	// Adjust Popup according to known the left or right side of a page in Two page
		    		if(PageNo == 1)					    					    	
		    		{
	        	           layoutWidth = (int) (MuPdfPage.viewWidth*0.85);
		    			if( x > MuPdfPage.viewWidth/2 + page_l_diff)
				    		{		    			
				    			leftMargin = x - layoutWidth;							    			
				    			rightMargin = 0;
				    			if(SurfaceView.LinkTypeRef==4) 
				    				leftMargin=0;							    			
				    		}
				    	else    // popup at left side									    	
				    		{
		    					Log.i("First Page Left Side" , "First Page Left Side" + SurfaceView.LinkTypeRef );
		    					leftMargin = page_l_diff;
		    					rightMargin = page_l_diff*2;
					    		if (SurfaceView.LinkTypeRef == 4 || SurfaceView.LinkTypeRef == 18 )
					    			{
					    			Log.i("SurfaceView.LinkTypeRef == 4" , "SurfaceView.LinkTypeRef == 4" );
					    				leftMargin = 0;										    			
					    			}								    		
				    		}  
		    			
		    			topMargin= y - 30;
		    			
		    					// Calculate Layout Height 
				    	if(h>MuPdfPage.viewHeight)
				    		layoutHeight=MuPdfPage.viewHeight-y;
				    	else
				    		layoutHeight=RelativeLayout.LayoutParams.WRAP_CONTENT;	    			
		    		}
		    		
				    // Adjust Popup according to known the left or right side of a page in Two page
				    else  if(PageNo==2)								    			
				    		{			    			
				        	    	layoutWidth=(int) (MuPdfPage.viewWidth*0.85);
															
				    			if( x < MuPdfPage.viewWidth + page_l_diff + MuPdfPage.viewWidth/2 )
				    				leftMargin = MuPdfPage.viewWidth+(page_l_diff+20);
				    			if(SurfaceView.LinkTypeRef==4)					    			
				    					leftMargin = 0;
				    			else 
				    				leftMargin = page_l_diff*2 ;
					    		 
				    			if(SurfaceView.LinkTypeRef==4 )
				    					leftMargin=0;		
				    			
				    			topMargin= y - 10;								    			
				    					
				    			rightMargin = 0;			    			
				    		 CoordY = y;															   
							    if(CoordY > MuPdfPage.viewHeight/2)
							    	{
							    		if(h>MuPdfPage.viewHeight/2)
							    			{
							    				float Diff = h-MuPdfPage.viewHeight/2;
							    				CoordY = CoordY - (int)Diff;
							    				layoutHeight=MuPdfPage.viewHeight;										    			
							    			}
							    		}
							   else {
								   	if(h>MuPdfPage.viewHeight)
						    			{			    				
						    				float Diff = h-MuPdfPage.viewHeight;
						    				CoordY = CoordY - (int)Diff;				    				
						    				layoutHeight=MuPdfPage.viewHeight;										    			
						    			}			    				
							   	    }								
				    		}
			    	
		    	
		    }
		    		
		    // Main RelativeLayout in which all other layouts ("helpPopupLayout2" , "WebView") are kept
				helpPopupLayout = new RelativeLayout(PdfActivity);
				RelativeLayout.LayoutParams helpPopupLayout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);		
				helpPopupLayout.setLayoutParams(helpPopupLayout_params);
				helpPopupLayout.setPadding(0, 0, 0, 0);
						helpPopupLayout.setBackgroundColor(Color.TRANSPARENT);
						
					// Relative Layout -> Main Layout	
						
					helpPopupLayout2 = new RelativeLayout(PdfActivity);
					helpPopupLayout2_params = new RelativeLayout.LayoutParams(layoutWidth ,layoutHeight); 
					
					leftMargin=0;
					helpPopupLayout2_params.leftMargin=leftMargin;
					helpPopupLayout2_params.topMargin=topMargin;
					helpPopupLayout2_params.rightMargin=rightMargin;				
					helpPopupLayout2.setLayoutParams(helpPopupLayout2_params);
					
					helpPopupLayout.addView(helpPopupLayout2, helpPopupLayout2_params);
					
					// WebView for PopUp Layout (Relative Layout -> Main Layout -> Popup)
					WebView_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					WebView_params.setMargins(0, 0, 0, 0);
					WebView_params.addRule(RelativeLayout.BELOW,61);					    		
					WB = new HTML5WebView(PdfActivity);		// Instance of HTML5Webview				
					WB.setId(62);
					WebSettings webSettings = WB.getSettings();
					
					 webSettings.setJavaScriptEnabled(true);  // enable java script
					 webSettings.setSupportZoom(false);      //disable zooming on webview
					 webSettings.setUseWideViewPort(true);
					 webSettings.setAllowFileAccess(true);  // the pages are local files
					
					
					WB.loadUrl("file:///"+FilePath+"?osid="+2);		// Load Url of webview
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
			HtmlPopup pop;
			
			
			
	        
			/** Instantiate the interface and set the context */
		    MyJavaScriptInterface(Activity c) {
		        mContext = c;
		        pop = new HtmlPopup(c);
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
		    			WB.loadUrl("file:///"+localFilePath+"?osid="+2);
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
		    
		    /** Function to receive the current time of the video **/
		    
		    @JavascriptInterface
		    public void storedTime(float f){
		    	 Log.i("Current Time:: "+f,"Test");
		    	
		    }
	    
		 // Function which is used to jump to particular page
		    
	    @JavascriptInterface
	    public void jumpPage(final String pageNo){
	    	final int position=Integer.parseInt(pageNo)+2;
	    	     
	    		PdfActivity.runOnUiThread(new Runnable(){
	    			
	    			public void run(){
	    				if(ViewerActivity.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && ViewerActivity.pageMode == 2)
		    				{
		    				  Log.i("came in", "two page landscape mode");
			    				Log.i("position", ":: "+position);
				    				ViewerActivity.directPageFlag = false;	
				    				PageViewToolbarControls.contentFlag=true;
				    				ViewerActivity.orientationFlag = false;
				    				
				    				if(ViewerActivity.pageZero==1)
				    				{	
				    					if(position==0)										
				    						ViewerActivityController.controller.goToPage(position, 0,0);
				    					else
				    						if(position%2!=0)
				    						ViewerActivityController.controller.goToPage(position-1, 0,0);
				    						else
				    							ViewerActivityController.controller.goToPage(position, 0,0);								    		
				    				}	
				    				else
				    				{	
				    					if(position==0)										
				    						ViewerActivityController.controller.goToPage(position, 0,0);
										else
											if(position%2==0)
												ViewerActivityController.controller.goToPage(position-1, 0,0);
											else
												ViewerActivityController.controller.goToPage(position, 0,0);	
																									
									}
		    				
		    				}
		    				else
		    				{
		    				    ViewerActivityController.controller.goToPage(position);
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
