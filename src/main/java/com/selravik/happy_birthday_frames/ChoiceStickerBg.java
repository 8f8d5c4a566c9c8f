/*
 * Shows a bottom-anchored dialog that lets the user pick stickers or compose a styled text box,
 * and passes each choice back to the caller through handlers. The first three tabs of
 * mViewFlipper0 hold sticker grids, and a tap sends the grid position to one of the first three
 * handlers. The fourth tab edits mEditText and mImageView: a second flipper switches between font,
 * color, size, background and alignment panels. The done button hides the caret, renders lsave
 * into a PNG on external storage, starts a media scan, notifies mHandler4 if the save worked, and
 * then dismisses the dialog.
 */
package com.selravik.happy_birthday_frames;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ChoiceStickerBg extends Dialog implements View.OnClickListener{

	private Context mContext;
	/**
	 * Handlers supplied by the caller. The first three each receive taps from one sticker grid, in
	 * the order gridView1, gridView2, gridView3. mHandler4 receives only the done signal after a
	 * successful save.
	 */
	private Handler mHandler;
	private Handler mHandler2;
	private Handler mHandler3;
    private Handler mHandler4;
	/**
	 * mViewFlipper0 is switched by the four tab buttons to children 0 to 3. mViewFlipper1 is
	 * switched by the five text-tool buttons to children 1 to 5.
	 */
	private ViewFlipper mViewFlipper0;
	private ViewFlipper mViewFlipper1;
	private Animation slide_in_left, slide_out_right;
	public static String NUMBERFRAME = "numberframe";

    private ImageButton tab1Btn;
    private ImageButton tab2Btn;
    private ImageButton tab3Btn;
    private ImageButton tab4Btn;
	/**
	 * Shows the full-size bubble picked from the bubble panel.
	 */
	private ImageView mImageView;
	public static int CAMERA_WIDTH;
	public static int CAMERA_HEIGHT;
	/**
	 * The view that savePhoto renders into the saved image.
	 */
	private FrameLayout lsave;
    /**
     * Takes every text-style change: typeface, color, size from the seek bar, and gravity from the
     * alignment buttons.
     */
    private EditText mEditText;
	
	private ImageButton  btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, doneBtn;
	private ImageButton  fontBtn, textColorBtn, textSizeBtn, textAlignBtn, textBgBtn;

	/**
	 * Filled in the constructor. Index i must match fontPics[i], because a font cell's position is
	 * used directly as the index here; both arrays have 16 entries.
	 */
	private Typeface[] fontType =  new Typeface[16];

	// references to our images
    private final int[] mThumbIds1 = {
    		
    		R.drawable.stl0, R.drawable.stl1, R.drawable.stl2, R.drawable.stl3, R.drawable.stl4, 
    		R.drawable.stl5, R.drawable.stl6, R.drawable.stl7, R.drawable.stl8, R.drawable.stl9, 
    		R.drawable.stl10, R.drawable.stl11, R.drawable.stl12, R.drawable.stl13, R.drawable.stl14, 
    		R.drawable.stl15, R.drawable.stl16, R.drawable.stl17, R.drawable.stl18, R.drawable.stl19, 

    		R.drawable.lovel1, R.drawable.lovel2, R.drawable.lovel3, R.drawable.lovel4, R.drawable.lovel5, 
    		R.drawable.lovel6, R.drawable.lovel7, R.drawable.lovel8, R.drawable.lovel9, R.drawable.lovel10, 
    		R.drawable.lovel11, R.drawable.lovel12,
			
			R.drawable.ss1, R.drawable.ss3, R.drawable.ss4,
			R.drawable.ss6, R.drawable.ss7, R.drawable.ss8,
			R.drawable.lovel13, R.drawable.lovel14, R.drawable.lovel15,
			R.drawable.lovel33, R.drawable.lovel34, R.drawable.lovel35,
			R.drawable.lovel36
    };
    
    private final int[] mThumbIds2 = {
    		R.drawable.bb0, R.drawable.bb1, R.drawable.bb2, R.drawable.bb3,
    		R.drawable.bb4, R.drawable.bb5, R.drawable.bb6, R.drawable.bb7,
    		R.drawable.bb8, R.drawable.bb9, R.drawable.bb10, R.drawable.bb11, 
    		R.drawable.bb12, R.drawable.bb13, R.drawable.bb14, R.drawable.bb15, 
    		R.drawable.bb16, R.drawable.bb17,
    		
    		R.drawable.ccake1,  R.drawable.ccake2,
    		R.drawable.ccake3,  R.drawable.ccake4,
    		R.drawable.ccake5,  R.drawable.ccake6,
    		R.drawable.ccake7,  R.drawable.ccake8,
    		R.drawable.ccake9,  R.drawable.ccake10,

    		R.drawable.gglasses14, R.drawable.gglasses15,
    		R.drawable.gglasses16, R.drawable.gglasses17
    };
    
    private final int[] mThumbIds3 = {
    		R.drawable.fface0, R.drawable.fface1, R.drawable.fface2, R.drawable.fface3, R.drawable.fface4, 
    		R.drawable.fface5, R.drawable.fface6, R.drawable.fface7, R.drawable.fface8, R.drawable.fface9, 
    		R.drawable.fface10, 
    		R.drawable.fface46, R.drawable.fface47, R.drawable.fface48, R.drawable.fface49, R.drawable.fface50, 
    		R.drawable.fface51, R.drawable.fface52, R.drawable.fface53, R.drawable.fface54, R.drawable.fface55,
    		R.drawable.fface56, R.drawable.fface57, R.drawable.fface58, R.drawable.fface59, R.drawable.fface60,
    		R.drawable.fface61,

    		R.drawable.oo5, R.drawable.oo6,
    		R.drawable.oo7, R.drawable.oo8,
    		R.drawable.oo9, R.drawable.oo10,

    		R.drawable.birdl5, R.drawable.birdl8,
    		R.drawable.birdl10
    		
    };
    		
    /**
     * Parallel to colorPics: the cell built from colorPics[i] applies colorCodes[i]. Both arrays
     * have 20 entries, and each string is parsed only when its cell is tapped.
     */
    private final String[] colorCodes = {
    		"#000000", "#FF0000", "#AA0000",
    		"#FFFF00", "#CCFF00", "#00FFFF",
    		"#00FF00", "#FFCC33", "#FF9900",
    		"#0099FF", "#0033FF", "#FFFFFF",
    		"#97FFFF", "#F4A460", "#FFF68F",
    		"#FF6A6A", "#FF1493", "#CD00CD",
    		"#696969", "#B5B5B5"
    };
     
    /**
     * One 96 px cell is built per entry, so this array's length sets how many color cells appear
     * and must not exceed colorCodes.length.
     */
    private final int[] colorPics = {
    		R.drawable.color0, R.drawable.color1, R.drawable.color2, 
    		R.drawable.color3, R.drawable.color4, R.drawable.color5, 
    		R.drawable.color6, R.drawable.color7, R.drawable.color8, 
    		R.drawable.color9, R.drawable.color10, R.drawable.color11, 
    		R.drawable.color12, R.drawable.color13, R.drawable.color14, 
    		R.drawable.color15, R.drawable.color16, R.drawable.color17, 
    		R.drawable.color18, R.drawable.color19
    };
    
    private final int[] fontPics = {
    		R.drawable.font0, R.drawable.font1, 
    		R.drawable.font2, R.drawable.font5, R.drawable.font6, 
    		R.drawable.font7, R.drawable.font8, R.drawable.font11, 
    		R.drawable.font12, R.drawable.font13, R.drawable.font14, 
    		R.drawable.font15, R.drawable.font17, R.drawable.font18, 
    		R.drawable.font19, R.drawable.font20
    };
    
    /**
     * Small thumbnails for the bubble panel. Tapping thumbnail i shows bubblePicsHD[i], so the two
     * arrays must stay the same length and order (25 each).
     */
    private final int[] bubblePics = {
    		R.drawable.ttextbox0, R.drawable.ttextbox1, 
    		R.drawable.ttextbox2, R.drawable.ttextbox3, R.drawable.ttextbox4, 
    		R.drawable.ttextbox5, R.drawable.ttextbox6, R.drawable.ttextbox7, 
    		R.drawable.ttextbox8, R.drawable.ttextbox9, R.drawable.ttextbox10, 
    		R.drawable.ttextbox11, R.drawable.ttextbox12, R.drawable.ttextbox13, 
    		R.drawable.ttextbox14, R.drawable.ttextbox15, R.drawable.ttextbox16, 
    		R.drawable.ttextbox17, R.drawable.ttextbox18, R.drawable.ttextbox19, 
    		R.drawable.ttextbox20, R.drawable.ttextbox21, R.drawable.ttextbox22, 
    		R.drawable.ttextbox23, R.drawable.ttextbox24
    };
 
    private final int[] bubblePicsHD = {
    		R.drawable.textbox0, R.drawable.textbox1, 
    		R.drawable.textbox2, R.drawable.textbox3, R.drawable.textbox4, 
    		R.drawable.textbox5, R.drawable.textbox6, R.drawable.textbox7, 
    		R.drawable.textbox8, R.drawable.textbox9, R.drawable.textbox10, 
    		R.drawable.textbox11, R.drawable.textbox12, R.drawable.textbox13, 
    		R.drawable.textbox14, R.drawable.textbox15, R.drawable.textbox16, 
    		R.drawable.textbox17, R.drawable.textbox18, R.drawable.textbox19, 
    		R.drawable.textbox20, R.drawable.textbox21, R.drawable.textbox22, 
    		R.drawable.textbox23, R.drawable.textbox24
    };

    
		
    /**
     * Builds the whole UI at construction: window placement, listeners, fonts, grids and the three
     * scrolling rows. Every view lookup depends on R.layout.choice_sticker, which is set just
     * below.
     */
    public ChoiceStickerBg(Context context, Handler handler, Handler handler2, 
    		Handler handler3, Handler handler4) {
		super(context);
        // Must come before setContentView; Android throws an AndroidRuntimeException if a window
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.choice_sticker);
		
		Window window = getWindow();
		// This changes the shared attributes object in place. It takes effect when
		// window.setAttributes runs below, together with gravity and y.
		window.getAttributes().windowAnimations = R.anim.goup;
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.x = 0;
        
        // With Gravity.BOTTOM, y is the gap above the bottom edge. The integer division runs
        // first: CAMERA_HEIGHT 1600 gives 100 px with a menu key, and (int)(100 * 0.9) = 90 px
        // without one; 1605 also gives 100 because the remainder is dropped.
        if(Layout.hasMenuKey){
        	layoutParams.y = (MenuClass.CAMERA_HEIGHT/16) * (1);
        }else{
        	layoutParams.y = (int) ((MenuClass.CAMERA_HEIGHT/16) * (0.9));
        }

        // Clears only the dim flag, leaving other flags as they are, so the screen behind the
        // dialog is not darkened.
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(layoutParams);
		
        lsave = (FrameLayout)findViewById(R.id.textbox);
                    

		mContext = context;
		mHandler = handler;
		mHandler2 = handler2;
		mHandler3 = handler3;
        mHandler4 = handler4;
        // A tap outside closes the dialog without running the done case, so nothing is saved and
        // mHandler4 gets no message.
        setCanceledOnTouchOutside(true);

		// Set View Flipper 0
		mViewFlipper0 = (ViewFlipper)findViewById(R.id.mViewFlipper0);
		mViewFlipper0.setInAnimation(slide_in_left);
        mViewFlipper0.setOutAnimation(slide_out_right);
		// Both flippers start on their first child; the tab and tool buttons are the only code
		// that changes them.
		mViewFlipper0.setDisplayedChild(0);

        // Set View Flipper 1
        mViewFlipper1 = (ViewFlipper)findViewById(R.id.mViewFlipper1);
        mViewFlipper1.setInAnimation(slide_in_left);
        mViewFlipper1.setOutAnimation(slide_out_right);
        mViewFlipper1.setDisplayedChild(0);

        mImageView = (ImageView)findViewById(R.id.imageview2);

		// Every button registers this dialog as listener, and onClick tells them apart by view id.
		tab1Btn = (ImageButton)findViewById(R.id.tab1_btn);
		tab1Btn.setOnClickListener(this);

		tab2Btn = (ImageButton)findViewById(R.id.tab2_btn);
		tab2Btn.setOnClickListener(this);

		tab3Btn = (ImageButton)findViewById(R.id.tab3_btn);
		tab3Btn.setOnClickListener(this);

		tab4Btn = (ImageButton)findViewById(R.id.tab4_btn);
		tab4Btn.setOnClickListener(this);
		
		btn0 = (ImageButton)findViewById(R.id.alig0_btn);
		btn0.setOnClickListener(this);
		btn1 = (ImageButton)findViewById(R.id.alig1_btn);
		btn1.setOnClickListener(this);
		btn2 = (ImageButton)findViewById(R.id.alig2_btn);
		btn2.setOnClickListener(this);
		btn3 = (ImageButton)findViewById(R.id.alig3_btn);
		btn3.setOnClickListener(this);			
		btn4 = (ImageButton)findViewById(R.id.alig4_btn);
		btn4.setOnClickListener(this);
        btn5 = (ImageButton)findViewById(R.id.alig5_btn);
		btn5.setOnClickListener(this);
		btn6 = (ImageButton)findViewById(R.id.alig6_btn);
		btn6.setOnClickListener(this);
		btn7 = (ImageButton)findViewById(R.id.alig7_btn);
		btn7.setOnClickListener(this);
        btn8 = (ImageButton)findViewById(R.id.alig8_btn);
		btn8.setOnClickListener(this);
        doneBtn = (ImageButton)findViewById(R.id.done_btn);
		doneBtn.setOnClickListener(this);

		fontBtn = (ImageButton)findViewById(R.id.font_btn);
		fontBtn.setOnClickListener(this);
		textColorBtn = (ImageButton)findViewById(R.id.textcolor_btn);
		textColorBtn.setOnClickListener(this);
		textBgBtn = (ImageButton)findViewById(R.id.textbg_btn);
		textBgBtn.setOnClickListener(this);
		textAlignBtn = (ImageButton)findViewById(R.id.textalign_btn);
		textAlignBtn.setOnClickListener(this);
		textSizeBtn = (ImageButton)findViewById(R.id.textsize_btn);
		textSizeBtn.setOnClickListener(this);
		
        mEditText = (EditText) findViewById(R.id.work_enter);
		
		// FONTS 
        fontType[0] = Typeface.createFromAsset(mContext.getAssets(), "ahundredmiles.ttf");
        // Every font is loaded eagerly here. createFromAsset throws a RuntimeException for a
        // missing asset, so a renamed font file makes constructing the dialog fail.
        fontType[1] = Typeface.createFromAsset(mContext.getAssets(), "amatic_bold.ttf");
        fontType[2] = Typeface.createFromAsset(mContext.getAssets(), "black_jack.ttf");
        fontType[3] = Typeface.createFromAsset(mContext.getAssets(), "desyrel.ttf");
        fontType[4] = Typeface.createFromAsset(mContext.getAssets(), "FreeUniversal-Bold.ttf");
        
        fontType[5] = Typeface.createFromAsset(mContext.getAssets(), "Impact.ttf");
        fontType[6] = Typeface.createFromAsset(mContext.getAssets(), "Jester.ttf");
        fontType[7] = Typeface.createFromAsset(mContext.getAssets(), "OSP-DIN.ttf");
        fontType[8] = Typeface.createFromAsset(mContext.getAssets(), "ostrich_bold.ttf");
        fontType[9] = Typeface.createFromAsset(mContext.getAssets(), "otfpoc.otf");
        
        fontType[10] = Typeface.createFromAsset(mContext.getAssets(), "PressStart2P.ttf");
        fontType[11] = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Thin.ttf");
        fontType[12] = Typeface.createFromAsset(mContext.getAssets(), "Strato-linked.ttf");
        fontType[13] = Typeface.createFromAsset(mContext.getAssets(), "tangerine_bold.ttf");
        fontType[14] = Typeface.createFromAsset(mContext.getAssets(), "walkway_bold.ttf");
        fontType[15] = Typeface.createFromAsset(mContext.getAssets(), "waltographUI.ttf");
        
		/******** Grid View Handle 1	*********/
		GridView gridview = (GridView)findViewById(R.id.gridView1);
		gridview.setAdapter(new ImageAdapterStyle2(mContext, mThumbIds1));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			  @Override
			  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		          // The tapped position goes in the data bundle under "KEY"; the receiving handler
		          // reads it with getData().getInt("KEY"). No what code is set, so it is 0.
		          Message msg = new Message();
		          Bundle data = new Bundle();
		          data.putInt("KEY", position);
		          msg.setData(data);
		          mHandler.sendMessage(msg);
			    }
			});

		// Each setOnDismissListener call replaces the previous listener. All of them have empty
		// bodies, so only the last one, set at the end of the constructor, is in effect.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
		
		/******** Grid View Handle 2	*********/
	    GridView gridview2 = (GridView)findViewById(R.id.gridView2);
		// Same as grid 1, but backed by mThumbIds2 and reported to mHandler2.
		gridview2.setAdapter(new ImageAdapterStyle2(mContext, mThumbIds2));
		gridview2.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			  @Override
			  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		          Message msg = new Message();
		          Bundle data = new Bundle();
		          data.putInt("KEY", position);
		          msg.setData(data);
		          mHandler2.sendMessage(msg);
			    }
			});

	 	setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
	 	
		/******** Grid View Handle 3	*********/
	 	GridView gridview3 = (GridView)findViewById(R.id.gridView3);
	 	// Same again, backed by mThumbIds3 and reported to mHandler3.
	 	gridview3.setAdapter(new ImageAdapterStyle2(mContext, mThumbIds3));
		gridview3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			  @Override
			  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			  
		          Message msg = new Message();
		          Bundle data = new Bundle();
		          data.putInt("KEY", position);
		          msg.setData(data);
		          mHandler3.sendMessage(msg);
		          } 
			});

	 	setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
	 	
	 	LinearLayout colorList = (LinearLayout) findViewById(R.id.colorList);
        for (int i = 0; i < colorPics.length; i++) {
            // 96 is a raw pixel size, not dp, so cells look smaller on denser screens. The loop
            // index becomes the cell's position tag.
            colorList.addView(insertColorCell(96, i));
        }
	 	
	 	LinearLayout fontList = (LinearLayout) findViewById(R.id.fontList);
        for (int i = 0; i < fontPics.length; i++) {
        	// One cell per fontPics entry; tapping cell i applies fontType[i].
        	fontList.addView(insertFontCell(96, i));
        }
        
        LinearLayout bubbleList = (LinearLayout) findViewById(R.id.bubbleList);
        for (int i = 0; i < bubblePics.length; i++) {
        	// One cell per bubblePics thumbnail; tapping cell i shows bubblePicsHD[i].
        	bubbleList.addView(insertBubbleCell(96, i));
        }
	 	
        SeekBar textSizeBar = (SeekBar)findViewById(R.id.textSizeBar);
        textSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            	
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            	// The progress value is used directly as the size in sp. For example, progress 24
            	// gives 24 sp, and progress 0 makes the text size 0, which hides it. The seek
            	// bar's range comes from the layout.
            	mEditText.setTextSize(progress);
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
	 	      
	}
	
	/**
	 * Builds one square color swatch: a centered ImageView inside a LinearLayout. The click
	 * listener reads the index back from the view's tag rather than capturing pos, and then colors
	 * mEditText.
	 */
	final View insertColorCell(int sizePX, final int pos) {
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), colorPics[pos]);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setLayoutParams(new ViewGroup.LayoutParams(sizePX, sizePX));
        layout.setGravity(Gravity.CENTER);

        ImageView imageView = new ImageView(mContext);
        // The image is 2 px smaller than its container, and CENTER gravity centers it. With sizePX
        // 96, that gives a 94 px image and a 1 px margin on each side.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(sizePX - 2, sizePX - 2));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bm);
        // setTag boxes pos as an Integer. The listener turns it back into an int via toString and
        // parseInt.
        imageView.setTag(pos);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int idx = Integer.parseInt(v.getTag().toString());
                // For example, index 1 parses "#FF0000" into opaque red, 0xFFFF0000. A malformed
                // string would throw IllegalArgumentException only at this point, on tap.
                mEditText.setTextColor(Color.parseColor(colorCodes[idx])); 
            }
        });

        layout.addView(imageView);
        return layout;
    }
	
	/**
	 * Same cell structure as insertColorCell, but a tap sets mEditText's typeface from the
	 * preloaded fontType array.
	 */
	final View insertFontCell(int sizePX, final int pos) {
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), fontPics[pos]);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setLayoutParams(new ViewGroup.LayoutParams(sizePX, sizePX));
        layout.setGravity(Gravity.CENTER);

        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(sizePX - 2, sizePX - 2));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bm);
        imageView.setTag(pos);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int idx = Integer.parseInt(v.getTag().toString());
                // The index comes from the fontPics position, so the preview image and the applied
                // typeface match only while both arrays keep the same order.
                mEditText.setTypeface(fontType[idx]);
            }
        });

        layout.addView(imageView);
        return layout;
    }
	
	/**
	 * Same cell structure again, but a tap changes the bubble shown in mImageView instead of the
	 * text.
	 */
	final View insertBubbleCell(int sizePX, final int pos) {
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), bubblePics[pos]);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setLayoutParams(new ViewGroup.LayoutParams(sizePX, sizePX));
        layout.setGravity(Gravity.CENTER);

        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(sizePX - 2, sizePX - 2));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bm);
        imageView.setTag(pos);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int idx = Integer.parseInt(v.getTag().toString());
                // The small thumbnail only picks the index; the image displayed comes from
                // bubblePicsHD.
                mImageView.setImageResource(bubblePicsHD[idx]);
            }
        });

        layout.addView(imageView);
        return layout;
    }
	
	/**
	 * Handles every fixed button by id. Tab buttons switch mViewFlipper0 and swap the tab images,
	 * alignment buttons set mEditText gravity, tool buttons switch mViewFlipper1, and done saves
	 * and closes.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {	        
	        case R.id.tab1_btn:
	             // Exactly one tab image is in the selected state at a time; each tab case sets
	             // all four images explicitly.
	             mViewFlipper0.setDisplayedChild(0);
	             tab1Btn.setImageResource(R.drawable.tab1_selected);
	             tab2Btn.setImageResource(R.drawable.tab2_not_select);
	             tab3Btn.setImageResource(R.drawable.tab3_not_select);
	             tab4Btn.setImageResource(R.drawable.tab4_not_select);
	            break;
	            
	        case R.id.tab2_btn:
	        	 mViewFlipper0.setDisplayedChild(1);
	        	 tab1Btn.setImageResource(R.drawable.tab1_not_select);
	             tab2Btn.setImageResource(R.drawable.tab2_selected);
	             tab3Btn.setImageResource(R.drawable.tab3_not_select);
	             tab4Btn.setImageResource(R.drawable.tab4_not_select);
	            break;
	            
	        case R.id.tab3_btn:
	        	 mViewFlipper0.setDisplayedChild(2);
	        	 tab1Btn.setImageResource(R.drawable.tab1_not_select);
	             tab2Btn.setImageResource(R.drawable.tab2_not_select);
	             tab3Btn.setImageResource(R.drawable.tab3_selected);
	             tab4Btn.setImageResource(R.drawable.tab4_not_select);
	            break;
	            
	        case R.id.tab4_btn:
	        	 mViewFlipper0.setDisplayedChild(3);
	        	 tab1Btn.setImageResource(R.drawable.tab1_not_select);
	             tab2Btn.setImageResource(R.drawable.tab2_not_select);
	             tab3Btn.setImageResource(R.drawable.tab3_not_select);
	             tab4Btn.setImageResource(R.drawable.tab4_selected);
	            break;
	           
	         // Align
	        case R.id.alig0_btn:
	             // The nine alignment buttons form a 3x3 grid: alig0 to alig2 are the top row,
	             // alig3 to alig5 the middle row, and alig6 to alig8 the bottom row, each going
	             // left, center, right.
	             mEditText.setGravity(Gravity.TOP | Gravity.LEFT);
	            break;
	            
	        case R.id.alig1_btn:
	        	mEditText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	            break;
	            
	        case R.id.alig2_btn:
	        	mEditText.setGravity(Gravity.TOP | Gravity.RIGHT);
	            break;
	            
	        case R.id.alig3_btn:
	        	mEditText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	            break;

	        case R.id.alig4_btn:
	        	mEditText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	            break;

	        case R.id.alig5_btn:
	        	mEditText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
	            break;
	            
	        case R.id.alig6_btn:
	        	mEditText.setGravity(Gravity.BOTTOM | Gravity.LEFT);
	            break;
	        
	        case R.id.alig7_btn:
	        	mEditText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	            break;
	            
	        case R.id.alig8_btn:
	        	mEditText.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
	            break;
	            
	        case R.id.done_btn:
	        	// Hides the caret before rendering so it is not drawn into the saved image.
	        	mEditText.setCursorVisible(false);
                // The file is written synchronously, and mHandler4 is notified only once it is,
                // so the receiver can rely on it existing. The dialog is dismissed last, while
                // lsave still has its size.
		        // Carries only what = 0 and no data bundle. The receiver knows the saved file by
		        // its fixed name, not from this message.
                if (savePhoto(false) != null)
		        	mHandler4.sendEmptyMessage(0);
	        	// Runs whether or not the save succeeded; on failure the dialog still closes, but
	        	// without notifying mHandler4.
	        	dismiss();
	            break;
	            
	        case R.id.font_btn:
	        	// Child 0 of mViewFlipper1 is shown only when the dialog opens; none of the tool
	        	// buttons returns to it.
	        	mViewFlipper1.setDisplayedChild(1);
	        	fontBtn.setImageResource(R.drawable.font_btn_selected);
	        	textColorBtn.setImageResource(R.drawable.color_btn_not_select);
	        	textBgBtn.setImageResource(R.drawable.bg_btn_not_select);
	        	textAlignBtn.setImageResource(R.drawable.align_btn_not_select);
	        	textSizeBtn.setImageResource(R.drawable.textsize_not_select);
	            break;
	            
	        case R.id.textcolor_btn:
	        	mViewFlipper1.setDisplayedChild(2);
	        	fontBtn.setImageResource(R.drawable.font_btn_not_select);
	        	textColorBtn.setImageResource(R.drawable.color_btn_selected);
	        	textBgBtn.setImageResource(R.drawable.bg_btn_not_select);
	        	textAlignBtn.setImageResource(R.drawable.align_btn_not_select);
	        	textSizeBtn.setImageResource(R.drawable.textsize_not_select);
	            break;
	            
	        case R.id.textsize_btn:
	        	mViewFlipper1.setDisplayedChild(3);
	        	fontBtn.setImageResource(R.drawable.font_btn_not_select);
	        	textColorBtn.setImageResource(R.drawable.color_btn_not_select);
	        	textBgBtn.setImageResource(R.drawable.bg_btn_not_select);
	        	textAlignBtn.setImageResource(R.drawable.align_btn_not_select);
	        	textSizeBtn.setImageResource(R.drawable.textsize_selected);
	            break;
	            
	        case R.id.textbg_btn:
	        	mViewFlipper1.setDisplayedChild(4);
	        	fontBtn.setImageResource(R.drawable.font_btn_not_select);
	        	textColorBtn.setImageResource(R.drawable.color_btn_not_select);
	        	textBgBtn.setImageResource(R.drawable.bg_btn_selected);
	        	textAlignBtn.setImageResource(R.drawable.align_btn_not_select);
	        	textSizeBtn.setImageResource(R.drawable.textsize_not_select);
	            break;
	            
	        case R.id.textalign_btn:
	        	mViewFlipper1.setDisplayedChild(5);
	        	fontBtn.setImageResource(R.drawable.font_btn_not_select);
	        	textColorBtn.setImageResource(R.drawable.color_btn_not_select);
	        	textBgBtn.setImageResource(R.drawable.bg_btn_not_select);
	        	textAlignBtn.setImageResource(R.drawable.align_btn_selected);
	        	textSizeBtn.setImageResource(R.drawable.textsize_not_select);
	            break;
	    }

	}

   	/**
   	 * Renders lsave to a fixed file in "Birthday Frames" on external storage, overwriting any
   	 * earlier one, and returns its path, or null when the file cannot be opened. The leading dot
   	 * follows the Unix hidden-file convention. aJpg chooses only the file name.
   	 */
   	public String savePhoto(Boolean aJpg) {
        // The folder sits directly under the external storage root, and both file names are fixed,
        // so each save replaces the previous file.
        File picsDir = new File(Environment.getExternalStorageDirectory(), "Birthday Frames");
        // mkdir creates only this last folder level and its result is ignored. If the folder
        // cannot be made, opening the stream fails below and the method returns null.
        picsDir.mkdir();
        FileOutputStream fos = null;
        File file;

        // aJpg is a boxed Boolean, so passing null throws NullPointerException here.
        if(aJpg == false) {
        	file = new File(picsDir, ".temp_to_share.png");
        } else {
        	file = new File(picsDir, ".temp_to_share.jpg");
        }
       
        try {
            // Opening the stream truncates any existing file of the same name.
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return null;
        }
   
        // Rendering needs lsave to be laid out. With zero width or height, Bitmap.createBitmap
        // throws IllegalArgumentException, which this method does not catch.
        Bitmap bitmap = getBitmapFromView(lsave);
       
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
	
        // Flush and close failures are only logged. The path is still returned, and the caller
        // then treats the save as successful.
        try {
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The scan runs asynchronously, so this method returns the path before the media scanner
        // has finished.
        scanPhoto(file.toString());
        return file.toString();
    }
	
    /**
     * Kept as a field so the anonymous client callbacks can reach the connection created in the
     * same statement.
     */
    MediaScannerConnection msConn;
    /**
     * Connects to the media scanner. Once connected, it scans the given file, and when the scan
     * completes it disconnects.
     */
    public void scanPhoto(final String imageFileName) {
        msConn = new MediaScannerConnection(mContext, new MediaScannerConnection.MediaScannerConnectionClient() {
            public void onMediaScannerConnected() {
                // Passing a null MIME type lets the scanner infer the type from the file
                // extension.
                msConn.scanFile(imageFileName, null);
                Log.i("msClient obj  in Photo Utility", "connection established");
            }

            public void onScanCompleted(String path, Uri uri) {
                // Disconnecting here, after the scan reports completion, releases the service
                // binding once it is no longer needed.
                msConn.disconnect();
                Log.i("msClient obj in Photo Utility", "scan completed");
            }
        });
        msConn.connect();
    }
	

    /**
     * Draws a view into a new bitmap of exactly the view's current size: the background first, if
     * there is one, then the view and its children.
     */
    public static Bitmap getBitmapFromView(View v) {
         // ARGB_8888 keeps an alpha channel, so areas the view leaves undrawn stay transparent in
         // the PNG.
         Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(returnedBitmap);
         Drawable bgDrawable =v.getBackground();
         if (bgDrawable!=null)
         bgDrawable.draw(canvas);
         else
         canvas.drawColor(Color.TRANSPARENT);
         // draw renders the view and its whole child hierarchy at its current state, including any
         // text, typeface and bubble changes made in the dialog.
         v.draw(canvas);
         return returnedBitmap;
    } 

}
