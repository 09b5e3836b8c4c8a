/*
 * Shows a deep-clean scan screen: it inflates its layout into itself, runs a looping two-image
 * radar pulse while scanning, and switches to a result panel when the scan ends. Callers on any
 * thread report progress through setScanningText and setJunkSizeText, and signal the end of the
 * scan through beginScan. Each of these posts a Message to ScanHandler, which updates the views on
 * the looper of the thread that built this view. beginScan hands over the scanned entries, picture
 * files and FileDeleter, and the clean button later passes exactly those to the embedded
 * DeepCleanDeleteView. The scanning flag is shared by the pulse listeners and the handler, and
 * clearing it stops the animation loop.
 */
package com.garbevan.cleaner.security.deepclean.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.anim.HeightAnimation;
import com.garbevan.cleaner.security.aisecurity.util.DensityUtil;
import com.garbevan.cleaner.security.aisecurity.util.FileCopyUtil;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.aisecurity.util.SizeFormatter;
import com.garbevan.cleaner.security.deepclean.lib.FileDeleter;
import com.garbevan.cleaner.security.deepclean.struct.FileSuffix;
import com.garbevan.cleaner.security.deepclean.struct.FileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeepCleanScanView extends LinearLayout 
{
	private View rootView;
	private Context context;
	private ViewGroup rootGroup;
	private TextView junkSizeText = null;
	private TextView scanningText = null;
	private Button actionButton = null;
	private FrameLayout resultFrame = null;
	private LinearLayout scanPanel = null;
	private ImageView scanIcon = null;
	private ImageView radarPulseOne = null;
	private ImageView radarPulseTwo = null;
	/**
	 * Read by both pulse end-listeners; while it is true each finished pulse starts the other, and
	 * message 3 sets it false to end the loop.
	 */
	private boolean scanning = true;
	/**
	 * Replaced by beginScan with the caller's list; getCleanInfo reads the selection flags from it
	 * and the click handler passes it on for deletion.
	 */
	private CopyOnWriteArrayList<FileEntry> scanItems = new CopyOnWriteArrayList<FileEntry>();
	/**
	 * Created in initViews without an explicit Looper, so it binds to the looper of the
	 * constructing thread, and every view update from the setters runs there.
	 */
	private ScanHandler handler;
	private RelativeLayout bottomPanel = null;
	private ArrayList<File> files = new ArrayList<File>();
	/**
	 * Supplied by beginScan and only forwarded to the delete view when cleaning starts.
	 */
	private FileDeleter scanSession = null;
	/**
	 * Totals of the selected entries, rebuilt by getCleanInfo; the click handler refuses to clean
	 * while selectedCount is 0.
	 */
	private int selectedCount = 0;
	private long selectedSize = 0;
	
	private DeepCleanDeleteView deleteView = null;
	
	public DeepCleanScanView(Context context) 
	{
        super(context);
        this.context = context;
        this.initViews();
    }
 
    public DeepCleanScanView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        this.context = context;
        this.initViews();
    }

	public DeepCleanScanView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        this.context = context;
        this.initViews();
    }
    
    /**
     * Starts exit animations on the scan panel and the result frame and marks both GONE; any
     * exception is printed and ignored, so the caller goes on to start the clean.
     */
    private void hideScanAnimations()
    {
    	try
    	{
	    	Animation actionFadeOut = AnimationUtils.loadAnimation(this.context, R.anim.exit_hide_down);
	    	scanPanel.startAnimation(actionFadeOut);
	        scanPanel.setVisibility(View.GONE);
	        
	    	Animation infoFadeOut = AnimationUtils.loadAnimation(this.context, R.anim.exit_hide_up);
	        resultFrame.startAnimation(infoFadeOut);
	        resultFrame.setVisibility(View.GONE);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * Builds a ping-pong radar in which radarPulseOne moves up and radarPulseTwo moves down, one
     * after the other. Each set lasts 1600 ms: opacity rises over the first 800 ms, and alphaOut,
     * which starts at 1400 ms and runs for 200 ms, fades the image out exactly as the 1600 ms move
     * finishes.
     */
    private void startRadarAnimations()
    {
    	try
    	{
	        // The dip2px result for 230 is the distance each pulse travels, upward for one image
	        // and downward for the other.
	        int dpScanPulseHeight = DensityUtil.dip2px(this.context, 230);
	        
	    	TranslateAnimation moveUp = new TranslateAnimation(0, 0, 0, -dpScanPulseHeight);
			moveUp.setInterpolator(new LinearInterpolator());
			moveUp.setDuration(1600);
			moveUp.setFillAfter(true);
			
			TranslateAnimation moveDown = new TranslateAnimation(0, 0, 0, dpScanPulseHeight);
			moveDown.setInterpolator(new LinearInterpolator());
			moveDown.setDuration(1600);
			moveDown.setFillAfter(true);
			
			AlphaAnimation alphaIn = new AlphaAnimation(0.0f, 1.0f);
	        alphaIn.setInterpolator(new LinearInterpolator());
	        alphaIn.setDuration(800);
	        alphaIn.setFillAfter(true);
	        
	        AlphaAnimation alphaOut = new AlphaAnimation(1.0f, 0.0f);
	        alphaOut.setInterpolator(new LinearInterpolator());
	        alphaOut.setStartOffset(1400);
	        alphaOut.setDuration(200);
	        alphaOut.setFillAfter(true);
	        
	        // The true argument makes the set apply its own interpolator to all its children.
	        final AnimationSet upAnimationSet = new AnimationSet(true);
	        upAnimationSet.addAnimation(moveUp);
	        upAnimationSet.addAnimation(alphaIn);
	        upAnimationSet.addAnimation(alphaOut);
	        
	        final AnimationSet downAnimationSet = new AnimationSet(true);
	        downAnimationSet.addAnimation(moveDown);
	        downAnimationSet.addAnimation(alphaIn);
	        downAnimationSet.addAnimation(alphaOut);
	        
			// The listener sits on the move rather than on the set, so the hand-off happens when
			// the 1600 ms translation ends; pulse one is hidden, and pulse two starts only if
			// scanning is still true.
			moveUp.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
                public void onAnimationEnd(Animation animation) 
				{
					DeepCleanScanView.this.radarPulseOne.setAlpha(0.0f);
					if(DeepCleanScanView.this.scanning)
					{
						DeepCleanScanView.this.radarPulseTwo.startAnimation(downAnimationSet);
					}
                }
	
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationStart(Animation animation) 
                {
                    DeepCleanScanView.this.radarPulseOne.setAlpha(1.0f);
                }
			});
			
			// Mirror of the listener above: when pulse two finishes, pulse one starts again, which
			// closes the loop that message 3 breaks.
			moveDown.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
                public void onAnimationEnd(Animation animation) 
				{
					DeepCleanScanView.this.radarPulseTwo.setAlpha(0.0f);
					if(DeepCleanScanView.this.scanning)
					{
						DeepCleanScanView.this.radarPulseOne.startAnimation(upAnimationSet);
					}
                }
	
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationStart(Animation animation) 
                {
                    DeepCleanScanView.this.radarPulseTwo.setAlpha(1.0f);
                }
			});
			
			// Only pulse one is started here; pulse two is first started by pulse one's
			// end-listener.
			this.radarPulseOne.startAnimation(upAnimationSet);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * Called by every constructor.
     */
    private void initViews() 
    {
    	this.rootGroup = this;
    	// Passing this as root attaches the layout inside this LinearLayout, and inflate then
    	// returns the root, so rootView is this view itself.
    	this.rootView = inflate(this.context, R.layout.scan_progress_view, this.rootGroup);
    	
    	// Created before the radar starts and before any setter can post to it.
    	handler = new ScanHandler();
    	deleteView = (DeepCleanDeleteView)this.rootView.findViewById(R.id.deep_clean_delete_view);
  
    	resultFrame = (FrameLayout)this.rootView.findViewById(R.id.scan_result_frame);
    	
    	scanPanel = (LinearLayout) this.rootView.findViewById(R.id.scan_panel);
    	
    	bottomPanel = (RelativeLayout) findViewById(R.id.bottom_panel);
    	
    	scanIcon = (ImageView)this.rootView.findViewById(R.id.scan_icon);
    	radarPulseOne = (ImageView)this.rootView.findViewById(R.id.scan_wave_background);
    	radarPulseTwo = (ImageView)this.rootView.findViewById(R.id.scan_wave_background2);
    	scanningText = (TextView)this.rootView.findViewById(R.id.scan_status_text);
    	junkSizeText = (TextView)this.rootView.findViewById(R.id.junk_size_text);
    	
    	actionButton = (Button) this.rootView.findViewById(R.id.action_button);
    	
    	// The button stays hidden until message 3 reports that the scan is complete.
    	actionButton.setOnClickListener(this.cleanClickListener);
    	actionButton.setVisibility(View.GONE);
    	
    	this.startRadarAnimations();
    }
    
    /**
     * May be called from any thread: the text travels in a Bundle under mTextScanning as message
     * 2, and ScanHandler applies it on its looper.
     */
    public void setScanningText(String msg)
    {
    	try
    	{
			Message message = Message.obtain(); 
			message.what = 2;
			Bundle bundle = new Bundle();
			bundle.putString("mTextScanning", msg);
			message.setData(bundle);
			handler.sendMessage(message); 
    	}
		catch(Exception e) {e.printStackTrace();}
    }
    
	/**
	 * Stores the three references as given, not copies, and schedules message 3 after 500 ms on a
	 * new java.util.Timer, whose own thread posts it to the handler. The lists are read later,
	 * when the handler computes the totals and when the user cleans.
	 */
	public void beginScan(CopyOnWriteArrayList<FileEntry> scannedItems, ArrayList<File> picFiles, FileDeleter fileDeleter) 
	{
		scanItems = scannedItems;
		files = picFiles;
		scanSession = fileDeleter;
		
		(new java.util.Timer()).schedule
		(
			new java.util.TimerTask() 
			{
				@Override
				public void run() 
				{
					Message message = Message.obtain(); 
					message.what = 3; 
					handler.sendMessage(message); 
				}
				
			},500
		);
	}
	
	/**
	 * Same path as setScanningText, using message 1 and the key mTextJunkSize.
	 */
	public void setJunkSizeText(String msg)
	{
		try
	    {
		    Message message = Message.obtain(); 
	        message.what = 1;
	        Bundle bundle = new Bundle();
	        bundle.putString("mTextJunkSize", msg);
	        message.setData(bundle);
	        handler.sendMessage(message); 
	     }
	     catch(Exception e) {e.printStackTrace();}
    }
	
	/**
	 * Recomputes selectedCount and selectedSize from scanItems and sets the button label. Each
	 * selected thumbnail entry adds the stored DCLEAN_THUM_SIZE value (0 when unset). Folders add
	 * FileCopyUtil.getFolderSize, and other entries add their file length. Example: selected files of
	 * 300 and 700 bytes give count 2 and size 1000.
	 */
	public void getCleanInfo()
	{
		selectedCount = 0;
		selectedSize = 0;
		
		FileEntry info = null;
		
		// Read once before the loop; every selected thumbnail entry adds this same stored value.
		long thumbSize = AppHelper.getPreferences(this.context, "DCLEAN_THUM_SIZE", 0L);
		
		for(int i = 0; i < scanItems.size(); i++) 
		{
			info = scanItems.get(i);
			
			if(info.selected) 
			{
				if(info.suffix == FileSuffix.FILE_SUFFIX_THUM) 
				{
					selectedSize += thumbSize;
				}
				else if(info.suffix == FileSuffix.FILE_SUFFIX_FOLDER) 
				{
					selectedSize += FileCopyUtil.getFolderSize(scanItems.get(i).file);
				}
				else
				{
					selectedSize += scanItems.get(i).file.length();
				}
				
				selectedCount++;
			}
		}
		
		// With nothing selected, or only zero-size items selected, the label shows the bare text
		// with no size.
		if (selectedSize > 0) 
		{
			String finalsizeString = SizeFormatter.makeSizeToString(selectedSize);
			actionButton.setText(getResources().getString(R.string.spend_time) + " " + finalsizeString);
		}
		else
		{
			actionButton.setText(getResources().getString(R.string.spend_time));
		}
	}
	
	/**
	 * Cleaning starts only when at least one entry is selected. The button is made unclickable
	 * first, so a second tap cannot start a second clean; then the scan visuals are hidden and the
	 * totals and shared lists go to deleteView.
	 */
	OnClickListener cleanClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if (selectedCount > 0)
			{
				actionButton.setClickable(false);
				DeepCleanScanView.this.hideScanAnimations();
				
				deleteView.startClean(selectedCount, selectedSize, scanItems, files, scanSession);
			}
			else
			{
				// With no selection, a short toast is shown instead.
				Toast toast =Toast.makeText(context, getResources().getString(R.string.no_where_clean),Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	};
    
    /**
     * Runs on its looper and dispatches on what: 1 sets the junk size text, 2 sets the status
     * text, and 3 switches to the result layout; other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
	private class ScanHandler extends Handler 
    {
        @Override
        public void handleMessage(Message msg) 
        {
        	switch(msg.what) 
        	{
        	case 1:
        		junkSizeText.setText(msg.getData().getString("mTextJunkSize"));	
        		break;
        	case 2:
        		scanningText.setText(msg.getData().getString("mTextScanning"));	
        		break;
        	case 3:
        		scanningText.setText(getResources().getString(R.string.scan_complete));
                actionButton.setText(getResources().getString(R.string.spend_time));
                actionButton.setVisibility(View.VISIBLE);
                
                Animation infoFadeIn = AnimationUtils.loadAnimation(context, R.anim.come_up);
				resultFrame.startAnimation(infoFadeIn);
				resultFrame.setVisibility(View.VISIBLE);
				
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottomPanel.getLayoutParams();
				HeightAnimation heightAnimation = new HeightAnimation(bottomPanel);
				// The target height is one fifth of the full display height; for example, a 2000
				// px tall screen gives 400 px, which the panel grows to from its current layout
				// height over 500 ms.
				int maxHeight = Resources.getSystem().getDisplayMetrics().heightPixels/5;
				heightAnimation.setDuration(500);
				heightAnimation.setHeightRange(layoutParams.height, maxHeight);
				scanningText.setVisibility(View.GONE);
				bottomPanel.startAnimation(heightAnimation);
				
				// Cleared before clearAnimation, so no pulse end-listener that runs afterward can
				// start the other pulse again.
				DeepCleanScanView.this.scanning = false;
				
                DeepCleanScanView.this.scanIcon.setVisibility(View.GONE);
        		DeepCleanScanView.this.radarPulseOne.clearAnimation();
        		DeepCleanScanView.this.radarPulseOne.setVisibility(View.GONE);
        		DeepCleanScanView.this.radarPulseTwo.clearAnimation();
        		DeepCleanScanView.this.radarPulseTwo.setVisibility(View.GONE);
        		
        		// Totals are computed only now that the scan is finished, and the label they
        		// produce replaces the plain one set above.
        		DeepCleanScanView.this.getCleanInfo();
        		break;
            }
        }
        
    }
    
}
