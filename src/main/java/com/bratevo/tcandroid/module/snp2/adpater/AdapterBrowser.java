/*
 * Binds a list of ClassSNP2BrowserInfo items to list rows for the SNP2 browser menus and turns raw
 * touches on those rows into press, release and cancel callbacks on the owning BrowserMenuBase.
 * getView picks a row builder from the adapter type fixed at construction (1/2, 11/12, 21, 22,
 * 23/24) and, for 1/2 and 11/12, from whether the item has a sub value. Each builder inflates or
 * reuses a row through a ViewHolderBrowserInfo tag, sizes it from the parent height, and fills its
 * text and image. getView then attaches a touch listener whose state lives in adapter-wide flags.
 * Two Handlers post delayed messages so that a brief tap still shows its pressed state before the
 * release is reported.
 */
package com.bratevo.tcandroid.module.snp2.adpater;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.snp2.BrowserMenuBase;
import com.bratevo.tcandroid.module.snp2.BrowserMenuImgOneText;
import com.bratevo.tcandroid.module.snp2.BrowserMenuOneText;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2BrowserInfo;
import com.bratevo.tcandroid.module.snp2.helper.ImageLoader;
import com.bratevo.tcandroid.utils.BitmapUtil;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;

/**
 * Also serves as a SectionIndexer whose section values are the upper-cased first characters of
 * item names, not indices into getSections().
 */
public class AdapterBrowser extends ArrayAdapter<ClassSNP2BrowserInfo> implements SectionIndexer
{
    private static final Logger log = new Logger( "AdapterBrowser", Logger.Levels.DEBUG);

    /**
     * Context used for inflating, resources, fonts and the image loader.
     */
    private Context context = null;
    /**
     * The same list handed to the ArrayAdapter superclass; the section lookups scan it directly.
     */
    private ArrayList<ClassSNP2BrowserInfo> items = null;
    /**
     * Owning menu; sendOSActivity casts it to BrowserMenuOneText or BrowserMenuImgOneText
     * depending on type, so the menu passed in must be the subclass that matches the type.
     */
    private BrowserMenuBase menuBase;
    /**
     * Row style chosen once at construction; getView, the touch handlers, setCheckBox and
     * sendOSActivity all switch on it.
     */
    private int type = -1;
    private Typeface face = null;
    private boolean bTopMenu = false;
    /**
     * Touch gate shared by every row: the listener drops all events while it is false. ACTION_UP
     * clears it and setAbleTouch sets it again about 100 ms later.
     */
    private boolean bAbleTouch = true;
    /**
     * True from an accepted ACTION_DOWN until an ACTION_CANCEL; the delayed press message and
     * ACTION_UP act only while it is true.
     */
    private boolean bSucceedEvent = false;
    /**
     * Set once the pressed highlight and DOWN callback have gone out for the current gesture,
     * whether from the delayed press message or from an early ACTION_UP; it keeps the DOWN from
     * being reported twice.
     */
    private boolean bFinishTouch = false;
    /**
     * Position of the row last released; type 24 rows draw the active reorder indicator only at
     * this position, and -1 means none.
     */
    private int m_nSelectedPosition = -1;
    /**
     * Set when the music source code is 2; suppresses bullet colouring in setText and the
     * highlighted first-row title for type 23.
     */
    private boolean isDeezer;
    /**
     * Set when the music source code is 1; image rows then load art from local files or resources
     * instead of through imageLoader.
     */
    private boolean isMyMusic;

    private LayoutInflater inflater = null;

    /**
     * Loader for remote artwork in the non-local branches; built on the application context and
     * cleared in finalize.
     */
    public ImageLoader imageLoader;

    public AdapterBrowser(Context _context, BrowserMenuBase _obj, int textViewResourceId, ArrayList<ClassSNP2BrowserInfo> _items, int _type, int _nMyMusicSource)
    {
        super(_context, textViewResourceId, _items);

        context = _context;
        menuBase = _obj;
        items = _items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        type = _type;

        // music source: 1 = device media, 2 = Deezer
        switch (_nMyMusicSource) {
            case 1:
                isMyMusic = true;
                break;
            case 2:
                isDeezer = true;
                break;
            default:
                break;
        }

        bTopMenu = menuBase.mIsTopMenu;
        face = ClassCommon.getBoldFont(context);
        // The application context is used so the loader does not hold on to the hosting Context.
        imageLoader = new ImageLoader(context.getApplicationContext());
    }


    /**
     * Releases the loader's data when the adapter is collected; the timing depends on the garbage
     * collector.
     */
    @Override
    protected void finalize() throws Throwable {
        imageLoader.clearData();
        super.finalize();
    }

    /**
     * Builds or rebinds the row, then attaches a fresh touch listener that captures this position,
     * item and holder, so recycled rows always act for the item they now show. An unknown type
     * returns convertView untouched, which may be null.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        log.print("getView type " + type + ", position = " + position);
        final ClassSNP2BrowserInfo info = getItem(position);
        View view = convertView;

        // Types 1/2 and 11/12 split on strSubValue: null gives a single-line row and anything else
        // a two-line row; the other types always use one builder.
        switch(type)
        {
            case 1:
            case 2:
                if(info.strSubValue == null)
                {
                    view = TYPE_ONE_TEXT(view, position, parent);
                }
                else
                {
                    view = TYPE_TWO_TEXT(view, position, parent);
                }
                break;

            case 11:
            case 12:
                if(info.strSubValue == null)
                {
                    view = TYPE_IMG_ONE_TEXT(view, position, parent);
                }
                else
                {
                    view = TYPE_IMG_TWO_TEXT(view, position, parent);
                }
                break;

            case 21:
                view = TYPE_CHECK_ONE_TEXT(view, position, parent);
                break;

            case 22:
                view = TYPE_ACTIVE_ONE_TEXT(view, position, parent);
                break;

            case 23:
            case 24:
                view = TYPE_ACTIVE_TWO_TEXT(view, position, parent);
                break;

            default:
                return view;
        }

        // Exceptions from wiring the listener are printed and swallowed, so the row is still
        // returned without a listener.
        try
        {
            final ViewHolderBrowserInfo holder = (ViewHolderBrowserInfo)view.getTag();
            if (info != null)
            {
                if (holder.img != null)
                {
                    // Image scaling: now-playing types 5 and 6 always fit-center. Otherwise only
                    // the "Play All Now" row that uses the play_all_now drawable fits center, and
                    // every other image is stretched to fill its square.
                    switch (menuBase.mTypeNowPlaying)
                    {
                        case 5:
                        case 6:
                            holder.img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            break;

                        default:
                            if (info.strValue.equals("Play All Now") && info.nLocalPath == R.drawable.play_all_now)
                                holder.img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            else
                                holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
                            break;
                    }
                }

                holder.llBg.setOnTouchListener(new OnTouchListener()
                {
                    @Override
                    public boolean onTouch(final View v, MotionEvent event)
                    {
                        // Divider rows and the cool-down after a release both decline the event,
                        // so neither produces callbacks.
                        if ( (bAbleTouch == false) || (info.isDevider()) )
                            return false;

                        int action = event.getAction();
                        log.print("AdapterBrowser onTouch = " + DBParser.EventName(action));
                        switch (action)
                        {
                            case MotionEvent.ACTION_DOWN:
                                // A new press is declined while a press message (handler) or
                                // release message (handlerUpEvent) is still queued, so two
                                // gestures never overlap in the shared flags.
                                if (handler.hasMessages(0) || handlerUpEvent.hasMessages(0) )
                                    return false;

                                // Resets the shared gesture state before the delayed press message
                                // is posted; the menu is not told about the DOWN until that
                                // message runs 200 ms later.
                                bSucceedEvent = true;
                                m_nSelectedPosition = -1;
                                bFinishTouch = false;

                                ClassSNP2GViewInfo viewInfo = new ClassSNP2GViewInfo();
                                viewInfo.view = v;
                                viewInfo.imgOther = holder.imgOther;
                                viewInfo.info = info;

                                Message msgDown = new Message();
                                msgDown.what = 0;
                                msgDown.obj = viewInfo;
                                msgDown.arg1 = 0;
                                // arg1 = 0 marks a delayed press. If the finger is still down,
                                // handler shows the highlight and forwards DOWN when it runs. If
                                // an early release has already set bFinishTouch, it forwards a
                                // CANCEL with null view and item instead.
                                handler.sendMessageDelayed(msgDown, 200);
                                break;

                            case MotionEvent.ACTION_UP:
                                // Blocks all rows until setAbleTouch re-opens the gate, and
                                // records this row for the type 24 reorder indicator.
                                bAbleTouch = false;
                                m_nSelectedPosition = position;

                                if (bSucceedEvent)
                                {
                                    // Release inside 200 ms: the delayed press has not run yet, so
                                    // the highlight and DOWN are sent now. handlerUpEvent then
                                    // finishes the release 100 ms later, which keeps the pressed
                                    // look on screen briefly.
                                    if (bFinishTouch == false)
                                    {
                                        bFinishTouch = true;
                                        v.setBackgroundResource(R.drawable.sys_ui_photo_viewer_list_item_press2);

                                        ClassSNP2GViewInfo viewInfoUp = new ClassSNP2GViewInfo();
                                        viewInfoUp.view = v;
                                        viewInfoUp.imgOther = holder.imgOther;
                                        viewInfoUp.info = info;

                                        Message msgUp = new Message();
                                        msgUp.what = 0;
                                        msgUp.obj = viewInfoUp;
                                        // arg1 = 1 identifies a release message; handlerUpEvent
                                        // does not read it, but handler's press branch would
                                        // accept it even when bFinishTouch is true.
                                        msgUp.arg1 = 1;

                                        sendOSActivity(v, MotionEvent.ACTION_DOWN, info);
                                        handlerUpEvent.sendMessageDelayed(msgUp, 100);
                                    }
                                    else
                                    {
                                        // Release after the press was already shown. The release
                                        // is finished right away. The item's checked flag is
                                        // flipped for any row that has an imgOther, but
                                        // setCheckBox only redraws it for type 21.
                                        if (holder.imgOther != null)
                                        {
                                            boolean bChecked = info.isChecked();
                                            info.setChecked(!bChecked);
                                            setCheckBox(holder.imgOther, info.isChecked());
                                        }

                                        v.setBackgroundColor(Color.TRANSPARENT);
                                        sendOSActivity(v, MotionEvent.ACTION_UP, info);
                                        setAbleTouch();
                                        // notifyDataSetChanged rebinds the rows so
                                        // position-dependent visuals such as the type 24 indicator
                                        // follow m_nSelectedPosition.
                                        refreshView();
                                    }
                                }
                                else
                                    setAbleTouch();
                                break;

                            case MotionEvent.ACTION_MOVE:
                                break;

                            // Cancel ends the gesture: clearing bSucceedEvent turns any
                            // still-queued press into a CANCEL, and arg2 = 10 makes handler
                            // restore the idle icon right away.
                            case MotionEvent.ACTION_CANCEL:
                                bSucceedEvent = false;
                                m_nSelectedPosition = -1;

                                ClassSNP2GViewInfo viewInfoCancel= new ClassSNP2GViewInfo();
                                viewInfoCancel.view = v;
                                viewInfoCancel.info = info;
                                viewInfoCancel.imgOther = holder.imgOther;

                                Message msgViewCancel = new Message();
                                msgViewCancel.what = 0;
                                msgViewCancel.obj = viewInfoCancel;
                                msgViewCancel.arg1 = 0;
                                msgViewCancel.arg2 = 10;
                                handler.sendMessage(msgViewCancel);

                                v.setBackgroundColor(Color.TRANSPARENT);

                                if (type == 21)
                                {
                                    setCheckBox(holder.imgOther, info.isChecked());
                                }

                                sendOSActivity(v, event.getAction(), info);
                                break;

                            // Any other action clears the highlight and is passed through to the
                            // menu unchanged.
                            default:
                                v.setBackgroundColor(Color.TRANSPARENT);
                                sendOSActivity(v, event.getAction(), info);
                                break;
                        }

                        // Every event not declined above is consumed by this listener.
                        return true;
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Re-opens the touch gate from a short-lived background thread after a 100 ms sleep; if the
     * sleep is interrupted the gate is reopened early. The flag is written from that thread and
     * read on the UI thread.
     */
    private void setAbleTouch()
    {
        // Re-enables touch input after a short delay
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }


                bAbleTouch = true;
            }
        }).start();

        return;
    }

    /**
     * Single-line row for types 1/2 with an optional leading resource icon, also able to render
     * divider rows. Row layout height is the parent height divided by
     * BrowserMenuBase.BROWSER_LIST_ITEM_CNT, so a fixed number of rows fills the list.
     */
    private View TYPE_ONE_TEXT(View _view, final int _position, ViewGroup _vg)
    {
        log.print("TYPE_ONE_TEXT () ");
        View view = _view;

        if (view == null) {
            view = inflater.inflate(R.layout.snp2_module_browser_row_type_1, null);

            ViewHolderBrowserInfo holder = new ViewHolderBrowserInfo();
            holder.llBg = (LinearLayout)view.findViewById(R.id.ll_bg);
            holder.img = (ImageView) view.findViewById(R.id.img);
            holder.tvName = (TextView) view.findViewById(R.id.tv_name);
            holder.tvName.setTypeface(face);
            // The base text size is stored as a string resource, parsed to float, then scaled
            // through ClassCommon before being applied in SP units.
            float fontSize = Float.valueOf(context.getString(R.string.j_browser_text)).floatValue();
            holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(context, fontSize));

            holder.llContents = (LinearLayout)view.findViewById(R.id.ll_contents);

            holder.llDevider = (LinearLayout)view.findViewById(R.id.ll_devider);
            holder.tvDevider = (TextView) view.findViewById(R.id.tv_devider);
            holder.tvDevider.setTypeface(face);
            holder.tvDevider.setTextColor(context.getResources().getColor(R.color.light_gray));
            holder.tvDevider.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(context, fontSize));
            view.setTag(holder);
        }

        ViewHolderBrowserInfo info = (ViewHolderBrowserInfo)view.getTag();
        // tvSub1Name is only set by the layouts that have a second line, so a recycled view that
        // has it is one of those; calling again with null inflates a fresh single-line row.
        if (info.tvSub1Name != null)
        {
            return TYPE_ONE_TEXT(null, _position, _vg);
        }

        try
        {
            ClassSNP2BrowserInfo data = getItem(_position);
            if (data == null)
                return view;

            // Before the list has been laid out its height is 0, so sizing is skipped and the
            // layout's own sizes are used.
            if (_vg.getHeight() > 0)
            {
                int iRowHeight = (_vg.getHeight() / BrowserMenuBase.BROWSER_LIST_ITEM_CNT);
                LayoutParams layout = info.llBg.getLayoutParams();
                layout.height = iRowHeight;
                info.llBg.setLayoutParams(layout);

                ViewGroup.LayoutParams imgViewParams = (ViewGroup.LayoutParams) info.img.getLayoutParams();
                // Integer division happens before the 4.8 multiply: a 98 px row gives 98 / 5 = 19,
                // then 19 * 4.8 = 91.2, truncated to a 91 px square icon.
                imgViewParams.height = (int)((iRowHeight / 5) * 4.8);
                imgViewParams.width = imgViewParams.height;
                info.img.setLayoutParams(imgViewParams);

                layout = info.llContents.getLayoutParams();
                layout.height = iRowHeight;
                info.llContents.setLayoutParams(layout);

                layout = info.llDevider.getLayoutParams();
                layout.height = iRowHeight;
                info.llDevider.setLayoutParams(layout);
            }

            // Divider rows hide the content block and icon and show their text on the separator
            // background; other rows show the content block and the name.
            if (data.isDevider())
            {
                info.llContents.setVisibility(View.GONE);
                info.llDevider.setVisibility(View.VISIBLE);
                info.img.setVisibility(View.GONE);
                info.tvDevider.setText(data.strValue);
                info.tvDevider.setBackgroundResource(R.drawable.h_listseparator);
            }
            else
            {
                info.llContents.setVisibility(View.VISIBLE);
                info.llDevider.setVisibility(View.GONE);
                info.tvName.setText(data.strValue);
                info.tvName.setBackgroundColor(Color.TRANSPARENT);
            }

            // A negative nNo marks an entry that shows its nLocalPath drawable with white text;
            // entries with nNo of zero or more hide the icon and use light-gray text. The icon
            // step runs after the divider branch, so for a divider with negative nNo it makes the
            // icon visible again.
            if(data.nNo < 0)
            {
                info.img.setVisibility(View.VISIBLE);
                try {
                    info.img.setImageResource(data.nLocalPath);
                } catch (Exception e) {
                    info.img.setImageBitmap(null);
                    e.printStackTrace();
                }
                info.tvName.setTextColor(context.getResources().getColor(R.color.white));
            }
            else
            {
                info.img.setVisibility(View.GONE);
                info.tvName.setTextColor(context.getResources().getColor(R.color.light_gray));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Single-line row with artwork for types 11/12. It reuses the same layout as TYPE_ONE_TEXT but
     * also holds the small overlay image imgPlay, which shows only on a leading shuffle row.
     */
    private View TYPE_IMG_ONE_TEXT(View _view, final int _position, ViewGroup _vg)
    {
        log.print("TYPE_IMG_ONE_TEXT () ");
        View view = _view;
        if (view == null)
        {
            view = inflater.inflate(R.layout.snp2_module_browser_row_type_1, null);

            ViewHolderBrowserInfo holder = new ViewHolderBrowserInfo();

            holder.llBg = (LinearLayout)view.findViewById(R.id.ll_bg);
            holder.imgPlay = (ImageView) view.findViewById(R.id.img_play);

            holder.llContents = (LinearLayout)view.findViewById(R.id.ll_contents);

            holder.llDevider = (LinearLayout)view.findViewById(R.id.ll_devider);
            holder.tvDevider = (TextView) view.findViewById(R.id.tv_devider);
            holder.tvDevider.setTypeface(face);
            holder.tvDevider.setTextColor(context.getResources().getColor(R.color.light_gray));
            float fontSize = Float.valueOf(context.getString(R.string.j_browser_text)).floatValue();
            holder.tvDevider.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(context, fontSize));


            holder.tvName = (TextView) view.findViewById(R.id.tv_name);
            holder.tvName.setTypeface(face);
            holder.tvName.setTextColor(context.getResources().getColor(R.color.light_gray));
            holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(context, fontSize));

            holder.img = (ImageView) view.findViewById(R.id.img);
            view.setTag(holder);
        }

        ViewHolderBrowserInfo info = (ViewHolderBrowserInfo) view.getTag();
        try
        {
            // A recycled two-line view hands the work to the two-line image builder, which
            // inflates a new view; that builder's row is returned in place of this one.
            if(info.tvSub1Name != null)
            {
                return TYPE_IMG_TWO_TEXT(null, _position, _vg);
            }

            ClassSNP2BrowserInfo data = getItem(_position);
            if (data == null)
                return view;

            if (_vg.getHeight() > 0)
            {
                int iRowHeight = (_vg.getHeight() / BrowserMenuBase.BROWSER_LIST_ITEM_CNT);
                log.print("iRowHeight : " + iRowHeight);
                LayoutParams layout = info.llBg.getLayoutParams();
                layout.height = iRowHeight;
                info.llBg.setLayoutParams(layout);

                ViewGroup.LayoutParams imgViewParams = (ViewGroup.LayoutParams) info.img.getLayoutParams();
                imgViewParams.height = (int)((iRowHeight / 5) * 4.8);
                imgViewParams.width = imgViewParams.height;
                info.img.setLayoutParams(imgViewParams);

                layout = info.llContents.getLayoutParams();
                layout.height = iRowHeight;
                info.llContents.setLayoutParams(layout);

                layout = info.llDevider.getLayoutParams();
                layout.height = iRowHeight;
                info.llDevider.setLayoutParams(layout);

                imgViewParams = info.imgPlay.getLayoutParams();
                if (TCApp.isOrientationLandscape()) {
                    // The overlay is sized in 49ths of the row, truncated first: a 100 px row
                    // gives 100 / 49 = 2, so 56 x 68 in landscape and 60 x 72 in portrait.
                    imgViewParams.height = (iRowHeight / 49) * 28;
                    imgViewParams.width = (iRowHeight / 49) * 34;
                } else {
                    imgViewParams.height = (iRowHeight / 49) * 30;
                    imgViewParams.width = (iRowHeight / 49) * 36;
                }
                info.imgPlay.setLayoutParams(imgViewParams);

            }

            // Hidden by default so a recycled row that once showed the shuffle overlay does not
            // keep it.
            info.imgPlay.setVisibility(View.INVISIBLE);
            if(data.isDevider())
            {
                info.llContents.setVisibility(View.GONE);
                info.llDevider.setVisibility(View.VISIBLE);
                info.img.setVisibility(View.GONE);
                info.tvDevider.setText(data.strValue);
                info.tvDevider.setBackgroundResource(R.drawable.h_listseparator);
                info.tvDevider.setTextColor(context.getResources().getColor(R.color.white));
            }
            else
            {
                info.llContents.setVisibility(View.VISIBLE);
                info.llDevider.setVisibility(View.GONE);
                info.img.setVisibility(View.VISIBLE);
                info.tvName.setText(data.strValue);
                info.tvName.setBackgroundColor(Color.TRANSPARENT);
                info.tvName.setTextColor(context.getResources().getColor(R.color.light_gray));
                // Must run after setText on tvName, because it recolours the text already present
                // in the view.
                setText(info.tvName); // colors text after a bullet or between dashes

                // Local-source rows pick art in order: a shuffle row at position 0 gets its fixed
                // art; otherwise the nLocalPath resource, or the blank tile when it is -1;
                // otherwise the decoded strLocalPath file, or the default local-music art when
                // decoding returns null.
                if(isMyMusic)
                {
                    // The shuffle row is matched only at position 0 and by a case-insensitive
                    // "shuffle" name; a null name would throw and be caught below.
                    if (_position == 0 && data.getStrValue().toLowerCase().equals("shuffle"))
                    {
                        info.imgPlay.setVisibility(View.VISIBLE);
                        info.imgPlay.setImageResource(R.drawable.listindicator_shuffle);
                        info.img.setBackgroundResource(R.drawable.quickmix_sm);
                    }
                    else
                    {
                        if (TextUtils.isEmpty(data.strLocalPath)) // no local file, use the resource image
                        {
                            if (data.nLocalPath == -1) {
                                info.img.setBackgroundResource(R.drawable.list_blank);
                                info.img.setImageBitmap(null);

                            } else {
                                info.img.setImageResource(data.nLocalPath);
                                info.img.setBackgroundDrawable(null);
                            }
                        }
                        else
                        {
                            if (data.strLocalPath == null)
                            {
                                info.img.setBackgroundResource(R.drawable.list_blank);
                            }
                            else
                            {
                                Bitmap loadImage = BitmapUtil.getDecodeFromFile(data.strLocalPath);
                                if (loadImage != null) {
                                    info.img.setImageBitmap(loadImage);
                                } else {
                                    info.img.setImageResource(R.drawable.snp2_art_mymusic_sm);
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Other sources load art through imageLoader, passing strURL and the
                    // nLocalPath resource as its fallback; the shuffle row passes an empty URL
                    // with its fixed art.
                    if (_position == 0 && data.getStrValue().toLowerCase().equals("shuffle"))
                    {
                        info.imgPlay.setVisibility(View.VISIBLE);
                        info.imgPlay.setImageResource(R.drawable.listindicator_shuffle);
                        imageLoader.DisplayImage("", info.img, R.drawable.quickmix_sm);
                    }
                    else
                    {
                        imageLoader.DisplayImage(data.strURL, info.img, data.nLocalPath);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Two-line text row for types 1/2 whose item has a sub value; the icon is hidden once when the
     * row is inflated.
     */
    private View TYPE_TWO_TEXT(View _view, final int _position, ViewGroup _vg) {
        log.print("TYPE_TWO_TEXT () ");
        View view = _view;

        if (view == null)
        {
            view = inflater.inflate(R.layout.snp2_module_browser_row_type_2, null);

            ViewHolderBrowserInfo holder = new ViewHolderBrowserInfo();
            holder.llBg = (LinearLayout)view.findViewById(R.id.ll_bg);
            holder.tvName = (TextView) view.findViewById(R.id.tv_name);
            holder.tvName.setTypeface(face);
            holder.tvName.setTextColor(context.getResources().getColor(R.color.white));
            float fontSize = Float.valueOf(context.getString(R.string.j_browser_text_first)).floatValue();
            holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(context, fontSize));

            holder.tvSub1Name = (TextView) view.findViewById(R.id.tv_sub1_name);
            holder.tvSub1Name.setTypeface(face);
            fontSize = Float.valueOf(context.getString(R.string.j_browser_text_second)).floatValue();
            holder.tvSub1Name.setTextColor(context.getResources().getColor(R.color.light_gray));
            holder.tvSub1Name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(context, fontSize));

            holder.img = (ImageView) view.findViewById(R.id.img);
            holder.img.setVisibility(View.GONE);
            view.setTag(holder);
        }

        ViewHolderBrowserInfo info = (ViewHolderBrowserInfo)view.getTag();
        ClassSNP2BrowserInfo data = getItem(_position);
        // A recycled single-line view has no sub-title view, so the method calls itself with null
        // to inflate a two-line row.
        if (info.tvSub1Name == null)
        {
            return TYPE_TWO_TEXT(null, _position, _vg);
        }

        if (data != null)
        {
            if (_vg.getHeight() > 0)
            {
                int iRowHeight = (_vg.getHeight() / BrowserMenuBase.BROWSER_LIST_ITEM_CNT);
                LayoutParams layout = info.llBg.getLayoutParams();
                // Without layout params a new full-width params object of row height is set. When
                // params exist only their height field is changed, and setLayoutParams is not
                // called on them.
                if (layout == null)
                {
                    LayoutParams layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, iRowHeight);
                    info.llBg.setLayoutParams(layoutParam);
                }
                else
                {
                    layout.height = iRowHeight;
                }
            }

            info.tvName.setText(data.strValue);
            info.tvSub1Name.setText(data.getStrSubValue());
        }

        return view;
    }

    /**
     * Two-line row with artwork for types 11/12 whose item has a sub value, also shared by
     * TYPE_IMG_ONE_TEXT when it is handed a two-line view.
     */
    private View TYPE_IMG_TWO_TEXT(View _view, final int _position, ViewGroup _vg)
    {
        log.print("TYPE_IMG_TWO_TEXT () ");
        View view = _view;
        if( view == null )
        {
            view = inflater.inflate(R.layout.snp2_module_browser_row_type_2, null);

            ViewHolderBrowserInfo holder = new ViewHolderBrowserInfo();
            holder.llBg = (LinearLayout) view.findViewById(R.id.ll_bg);
            holder.tvName = (TextView) view.findViewById(R.id.tv_name);
            holder.tvName.setTypeface(face);
            holder.tvName.setTextColor(context.getResources().getColor(R.color.white));
            float fontSize = Float.valueOf(context.getString(R.string.j_browser_text_first)).floatValue();
            holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(context, fontSize));

            holder.tvSub1Name = (TextView) view.findViewById(R.id.tv_sub1_name);
            holder.tvSub1Name.setTextColor(context.getResources().getColor(R.color.light_gray));
            fontSize = Float.valueOf(context.getString(R.string.j_browser_text_second)).floatValue();
            holder.tvSub1Name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(context, fontSize));
            holder.img = (ImageView) view.findViewById(R.id.img);
            view.setTag(holder);
        }

        ViewHolderBrowserInfo info = (ViewHolderBrowserInfo)view.getTag();
        try
        {
            // A recycled single-line view gets a freshly inflated two-line row here, and info is
            // pointed at the new holder so the rest of the method binds it.
            if(info.tvSub1Name == null)
            {
                view = inflater.inflate(R.layout.snp2_module_browser_row_type_2, null);

                ViewHolderBrowserInfo holder = new ViewHolderBrowserInfo();
                holder.llBg = (LinearLayout)view.findViewById(R.id.ll_bg);
                holder.tvName = (TextView) view.findViewById(R.id.tv_name);
                holder.tvName.setTypeface(face);
                holder.tvName.setTextColor(context.getResources().getColor(R.color.white));
                float fontSize = Float.valueOf(context.getString(R.string.j_browser_text_first)).floatValue();
                holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(context, fontSize));
                holder.tvSub1Name = (TextView) view.findViewById(R.id.tv_sub1_name);
                holder.tvSub1Name.setTextColor(context.getResources().getColor(R.color.light_gray));
                fontSize = Float.valueOf(context.getString(R.string.j_browser_text_second)).floatValue();
                holder.tvSub1Name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(context, fontSize));

                holder.img = (ImageView) view.findViewById(R.id.img);
                view.setTag(holder);
                info = holder;
            }

            ClassSNP2BrowserInfo data = getItem(_position);
            if (data == null)
                return view;

            if (_vg.getHeight() > 0)
            {
                int iRowHeight = (_vg.getHeight() / BrowserMenuBase.BROWSER_LIST_ITEM_CNT);
                LayoutParams layout = info.llBg.getLayoutParams();
                layout.height = iRowHeight;
                info.llBg.setLayoutParams(layout);

                ViewGroup.LayoutParams imgViewParams = (ViewGroup.LayoutParams) info.img.getLayoutParams();
                imgViewParams.height = (int)((iRowHeight / 5) * 4.8);
                imgViewParams.width = imgViewParams.height;
                info.img.setLayoutParams(imgViewParams);
            }

            info.tvName.setText(data.strValue);
            info.tvSub1Name.setText(data.getStrSubValue());
            info.tvSub1Name.setVisibility(View.VISIBLE);
            // A btIsReadable of 0 marks an unavailable item; only readable items get the bullet
            // and dash colouring on their sub-title.
            if (data.btIsReadable != 0)
                setText(info.tvSub1Name);

            info.img.setVisibility(View.VISIBLE);
            // Local-source rows clear the background and bitmap first so art from a previous item
            // in a recycled view does not remain. They then show the nLocalPath resource when it
            // is above -1, or the decoded file, or the default art.
            if (isMyMusic) {
                info.img.setBackgroundResource(R.drawable.list_blank);
                info.img.setImageBitmap(null);
                if (TextUtils.isEmpty(data.strLocalPath)) {   // no local file, use the resource image
                    if (data.nLocalPath > -1) {
                        info.img.setImageResource(data.nLocalPath);
                    }
                } else {
                    Bitmap loadImage = BitmapUtil.getDecodeFromFile(data.strLocalPath);
                    if (loadImage != null) {
                        info.img.setImageBitmap(loadImage);
                    } else {
                        info.img.setImageResource(R.drawable.snp2_art_mymusic_sm);
                    }
                }
            }
            else
            {
                // Unavailable items are greyed out and their data is changed in place: strURL is
                // nulled and nLocalPath set to the not-available drawable. This persists in the
                // list item, so the loader call below and later binds show that placeholder.
                if (data.btIsReadable != 0) {
                    info.tvName.setTextColor(context.getResources().getColor(R.color.white));
                    info.tvSub1Name.setTextColor(context.getResources().getColor(R.color.light_gray));
                } else {
                    data.strURL = null;
                    data.nLocalPath = R.drawable.list_notavailable;
                    info.tvName.setTextColor(context.getResources().getColor(R.color.snp2_list_notavailable));
                    info.tvSub1Name.setTextColor(context.getResources().getColor(R.color.snp2_list_notavailable));
                    info.img.setImageResource(R.drawable.list_notavailable);
                }
                imageLoader.DisplayImage(data.strURL, info.img, data.nLocalPath);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Checkbox row for type 21; the check image lives in imgOther and is redrawn from the item's
     * checked flag on every bind.
     */
    private View TYPE_CHECK_ONE_TEXT(View _view, final int _position, ViewGroup _vg)
    {
        log.print("TYPE_CHECK_ONE_TEXT () ");
        View view = _view;
        if (view == null) {
            view = inflater.inflate(R.layout.snp2_module_browser_row_type_chk, null);

            ViewHolderBrowserInfo holder = new ViewHolderBrowserInfo();
            holder.llBg = (LinearLayout)view.findViewById(R.id.ll_bg);
            holder.tvName = (TextView) view.findViewById(R.id.tv_name);
            holder.tvName.setTypeface(face);
            holder.tvName.setTextColor(context.getResources().getColor(R.color.light_gray));
            float fontSize = Float.valueOf(context.getString(R.string.j_browser_text)).floatValue();
            holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(context, fontSize));
            holder.imgOther = (ImageView) view.findViewById(R.id.img_checked);
            view.setTag(holder);
        }

        ViewHolderBrowserInfo info = (ViewHolderBrowserInfo)view.getTag();
        ClassSNP2BrowserInfo data = getItem(_position);
        if (data != null)
        {
            if (_vg.getHeight() > 0)
            {
                int iRowHeight = (_vg.getHeight() / BrowserMenuBase.BROWSER_LIST_ITEM_CNT);

                LayoutParams layout = info.llBg.getLayoutParams();
                layout.height = iRowHeight;
                info.llBg.setLayoutParams(layout);

                ViewGroup.LayoutParams imgViewParams = (ViewGroup.LayoutParams) info.imgOther.getLayoutParams();
                // The check image is four fifths of the row after integer division: a 98 px row
                // gives 19 * 4 = 76 px square.
                imgViewParams.height = (iRowHeight / 5) * 4;
                imgViewParams.width = imgViewParams.height;
                info.imgOther.setLayoutParams(imgViewParams);

                layout = info.tvName.getLayoutParams();
                layout.height = iRowHeight;
                info.tvName.setLayoutParams(layout);
            }

            info.tvName.setText(data.strValue);
            setCheckBox(info.imgOther, data.isChecked());
        }

        return view;
    }

    /**
     * Row for type 22: one centred title, leading art and a non-clickable delete icon. It is built
     * from the two-line layout with the sub-title hidden, so its holder still has tvSub1Name.
     */
    private View TYPE_ACTIVE_ONE_TEXT(View _view, final int _position, ViewGroup _vg)
    {
        log.print("TYPE_ACTIVE_ONE_TEXT () ");
        View view = _view;

        if (view == null) {
            view = inflater.inflate(R.layout.snp2_module_browser_row_type_2, null);

            ViewHolderBrowserInfo holder = new ViewHolderBrowserInfo();
            holder.llBg = (LinearLayout)view.findViewById(R.id.ll_bg);
            holder.tvName = (TextView) view.findViewById(R.id.tv_name);
            holder.tvName.setTypeface(face);
            holder.tvName.setGravity(Gravity.CENTER_VERTICAL);
            holder.tvName.setTextColor(context.getResources().getColor(R.color.light_gray));
            float fontSize = Float.valueOf(context.getString(R.string.common_list_1)).floatValue();
            holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(context, fontSize));

            holder.tvSub1Name = (TextView) view.findViewById(R.id.tv_sub1_name);
            holder.tvSub1Name.setVisibility(View.GONE);

            holder.img = (ImageView) view.findViewById(R.id.img);
            holder.imgOther = (ImageView) view.findViewById(R.id.img_delete);
            view.setTag(holder);
        }

        ViewHolderBrowserInfo info = (ViewHolderBrowserInfo)view.getTag();

        try {
            ClassSNP2BrowserInfo data = getItem(_position);
            if (data == null) {
                return view;
            }

            if (_vg.getHeight() > 0) {
                // One pixel is added to the divided height for this row style; a 98 px quotient
                // gives a 99 px row and a (99 / 5) * 4.8 = 91 px icon.
                int iRowHeight = (_vg.getHeight() / BrowserMenuBase.BROWSER_LIST_ITEM_CNT) + 1;

                LayoutParams layout = info.llBg.getLayoutParams();
                layout.height = iRowHeight;
                info.llBg.setLayoutParams(layout);

                ViewGroup.LayoutParams imgViewParams = (ViewGroup.LayoutParams) info.img.getLayoutParams();
                info.img.setLayoutParams(imgViewParams);
                imgViewParams.height = (int) ((iRowHeight / 5) * 4.8);
                imgViewParams.width = imgViewParams.height;
                info.img.setLayoutParams(imgViewParams);

                imgViewParams = info.imgOther.getLayoutParams();
                if (type == 23) {
                    imgViewParams.height = (iRowHeight / 5) * 3;
                    imgViewParams.width = (iRowHeight / 5) * 3;
                } else if (type == 24) {
                    imgViewParams.height = (iRowHeight / 5) * 3;
                    imgViewParams.width = (iRowHeight / 5) * 3;
                }
                info.imgOther.setLayoutParams(imgViewParams);
            }

            info.tvName.setText(data.strValue);
            info.tvName.setBackgroundColor(Color.TRANSPARENT);
            info.img.setVisibility(View.VISIBLE);
            // The delete icon is made non-clickable so touches on it reach the row's touch
            // listener on llBg.
            if(type == 22) {
                info.imgOther.setImageResource(R.drawable.list_delete);
                info.imgOther.setClickable(false);
                info.imgOther.setVisibility(View.VISIBLE);
            }

            // Art comes only from local data here, whatever the source flags: the nLocalPath
            // resource when it is above -1, else the decoded file or the default art; nothing is
            // cleared first, so a recycled row with neither keeps its old image.
            if (TextUtils.isEmpty(data.strLocalPath)) // no local file, use the resource image
            {
                if (data.nLocalPath > -1) {
                    info.img.setImageResource(data.nLocalPath);
                }
            } else {
                Bitmap loadImage = BitmapUtil.getDecodeFromFile(data.strLocalPath);
                if (loadImage != null) {
                    info.img.setImageBitmap(loadImage);
                } else {
                    info.img.setImageResource(R.drawable.snp2_art_mymusic_sm);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Two-line row for types 23 and 24. Type 23 shows a delete icon; type 24 shows a reorder
     * indicator on the selected row.
     */
    private View TYPE_ACTIVE_TWO_TEXT(View _view, final int _position, ViewGroup _vg)
    {
        log.print("TYPE_ACTIVE_TWO_TEXT () ");
        View view = _view;
        if (view == null) {
            view = inflater.inflate(R.layout.snp2_module_browser_row_type_2, null);

            ViewHolderBrowserInfo holder = new ViewHolderBrowserInfo();
            holder.llBg = (LinearLayout)view.findViewById(R.id.ll_bg);
            holder.tvName = (TextView) view.findViewById(R.id.tv_name);
            holder.tvName.setTypeface(face);
            float fontSize = Float.valueOf(context.getString(R.string.j_browser_text_first)).floatValue();
            holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(context, fontSize));

            holder.tvSub1Name = (TextView) view.findViewById(R.id.tv_sub1_name);
            holder.tvSub1Name.setTypeface(face);
            holder.tvSub1Name.setTextColor(context.getResources().getColor(R.color.light_gray));
            fontSize = Float.valueOf(context.getString(R.string.j_browser_text_second)).floatValue();
            holder.tvSub1Name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(context, fontSize));

            holder.img = (ImageView) view.findViewById(R.id.img);
            holder.imgOther = (ImageView) view.findViewById(R.id.img_delete);
            view.setTag(holder);
        }

        ViewHolderBrowserInfo info = (ViewHolderBrowserInfo)view.getTag();

        try {
            ClassSNP2BrowserInfo data = getItem(_position);
            if (data == null) {
                return view;
            }

            if (_vg.getHeight() > 0) {
                int iRowHeight = (_vg.getHeight() / BrowserMenuBase.BROWSER_LIST_ITEM_CNT);

                // The params are cast to LinearLayout.LayoutParams, so the row's parents in the
                // type 2 layout must be LinearLayouts or the cast throws and the catch leaves the
                // row unsized.
                LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams)info.llBg.getLayoutParams();
                layout.height = iRowHeight;
                info.llBg.setLayoutParams(layout);

                LinearLayout.LayoutParams imgViewParams = (LinearLayout.LayoutParams)info.img.getLayoutParams();
                info.img.setLayoutParams(imgViewParams);
                imgViewParams.height = (int) ((iRowHeight / 5) * 4.8);
                imgViewParams.width = imgViewParams.height;
                info.img.setLayoutParams(imgViewParams);

                imgViewParams = (LinearLayout.LayoutParams)info.imgOther.getLayoutParams();
                if (type == 23) {
                    // Icon sizes are in 55ths of the row, truncated first: a 110 px row gives 110
                    // / 55 = 2, so 66 x 68 for type 23, and for type 24 38.4 * 2 = 76 by 21.6 * 2
                    // = 43 after truncation.
                    imgViewParams.height = 33 * (iRowHeight / 55);
                    imgViewParams.width = 34 * (iRowHeight / 55);
                } else if (type == 24) {
                    imgViewParams.height = (int) (38.4 * (iRowHeight / 55));
                    imgViewParams.width = (int) (21.599999999999998 * (iRowHeight / 55));
                }
                info.imgOther.setLayoutParams(imgViewParams);
            }

            info.tvName.setText(data.strValue);
            info.tvName.setBackgroundColor(Color.TRANSPARENT);
            info.tvSub1Name.setText(data.getStrSubValue());
            info.tvSub1Name.setVisibility(View.VISIBLE);

            setText(info.tvSub1Name);

            info.img.setVisibility(View.VISIBLE);
            if (type == 23)
            {
                info.imgOther.setImageResource(R.drawable.list_delete);
                info.imgOther.setClickable(false);
                info.imgOther.setVisibility(View.VISIBLE);

                // For type 23 the first row's title uses the ffcc00 colour unless the source is
                // Deezer; every other title is white.
                if ( _position == 0 && isDeezer == false)
                    info.tvName.setTextColor(context.getResources().getColor(R.color.ffcc00));
                else
                    info.tvName.setTextColor(context.getResources().getColor(R.color.white));
            }
            else if (type == 24)
            {
                // Only the row at m_nSelectedPosition shows the active reorder indicator; the
                // others are invisible but still take up space so text does not shift.
                if(_position == m_nSelectedPosition)
                {
                    info.imgOther.setVisibility(View.VISIBLE);
                    info.imgOther.setImageResource(R.drawable.sysui_scroll_indicator_updown_active);
                }
                else
                {
                    info.imgOther.setVisibility(View.INVISIBLE);
                    info.imgOther.setImageResource(R.drawable.sysui_scroll_indicator_updown);
                }
                info.tvName.setTextColor(context.getResources().getColor(R.color.ffcc00));
            }

            // Art follows the same local-versus-loader split as the two-line image row, decided by
            // isMyMusic alone.
            if(isMyMusic) {

                info.img.setBackgroundResource(R.drawable.list_blank);
                info.img.setImageBitmap(null);

                if (TextUtils.isEmpty(data.strLocalPath)) // no local file, use the resource image
                {
                    if (data.nLocalPath > -1) {
                        info.img.setImageResource(data.nLocalPath);
                    }
                } else {
                    Bitmap loadImage = BitmapUtil.getDecodeFromFile(data.strLocalPath);
                    if (loadImage != null) {
                        info.img.setImageBitmap(loadImage);
                    } else {
                        info.img.setImageResource(R.drawable.snp2_art_mymusic_sm);
                    }
                }
            }
            else
            {
                imageLoader.DisplayImage(data.strURL, info.img, data.nLocalPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Draws the checked or unchecked image; it does nothing for a null view or for any type other
     * than 21, so other types can call it freely.
     */
    private void setCheckBox(ImageView imageView, boolean checked)
    {
        if (imageView == null)
            return;

        if ( type != 21 )
            return;

        if(checked)
        {
            imageView.setImageResource(R.drawable.list_checked);
        }
        else
        {
            imageView.setImageResource(R.drawable.list_unchecked);
        }
    }

    /**
     * Rebinds every visible row through getView.
     */
    public void refreshView()
    {
        notifyDataSetChanged();
    }

    /**
     * Finishes a release 100 ms after the early DOWN: clears the highlight, applies the per-type
     * final visual, tells the menu UP, then re-opens touch and rebinds. This Handler uses the
     * looper of the thread that creates the adapter.
     */
    Handler handlerUpEvent = new Handler() // Up Event of View & Command
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            ClassSNP2GViewInfo viewInfo = (ClassSNP2GViewInfo)msg.obj;
            viewInfo.view.setBackgroundColor(Color.TRANSPARENT);

            switch (type) {
                // For type 21 this is where the checked flag actually flips on a quick tap; a
                // slower release flips it in the listener instead.
                case 21:
                    boolean bChecked = viewInfo.info.isChecked();
                    viewInfo.info.setChecked(!bChecked);
                    setCheckBox(viewInfo.imgOther, viewInfo.info.isChecked());
                    break;

                case 23:
                    viewInfo.imgOther.setImageResource(R.drawable.list_delete);
                    break;

                case 24:
                    viewInfo.imgOther.setVisibility(View.VISIBLE);
                    viewInfo.imgOther.setImageResource(R.drawable.sysui_scroll_indicator_updown_active);
                    break;
            }

            sendOSActivity(viewInfo.view, MotionEvent.ACTION_UP, viewInfo.info);
            setAbleTouch(); // re-enables touch after the UP handling; refreshView must follow
            refreshView();
        }
    };

    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // arg2 = 10 comes only from ACTION_CANCEL: it restores the idle look per type and
            // returns without notifying the menu, because the listener forwards the cancel itself.
            if (msg.arg2 == 10)
            {
                ClassSNP2GViewInfo viewInfo = (ClassSNP2GViewInfo)msg.obj;
                viewInfo.view.setBackgroundColor(Color.TRANSPARENT);

                switch (type)
                {
                    case 21:
                        setCheckBox(viewInfo.imgOther, viewInfo.info.isChecked());
                        break;

                    case 23:
                        viewInfo.imgOther.setImageResource(R.drawable.list_delete);
                        break;

                    case 24:
                        viewInfo.imgOther.setImageResource(R.drawable.sysui_scroll_indicator_updown);
                        break;
                }
                return;
            }

            // A press is shown only while the gesture is still live and has not been shown yet (or
            // the message is a release message). A stale press, left after a cancel or an early
            // release, becomes a CANCEL with null view and item.
            if ( (bSucceedEvent) && ((msg.arg1 == 1) || (bFinishTouch == false)) )
            {
                ClassSNP2GViewInfo viewInfo = (ClassSNP2GViewInfo)msg.obj;
                viewInfo.view.setBackgroundResource(R.drawable.sys_ui_photo_viewer_list_item_press2);

                if (type == 23)
                {
                    // Only type 23 has a hover image for its delete icon.
                    viewInfo.imgOther.setImageResource(R.drawable.sysui_list_delete_hover);
                }

                bFinishTouch = true;
                sendOSActivity(viewInfo.view, MotionEvent.ACTION_DOWN, viewInfo.info);
            }
            else
            {
                sendOSActivity(null, MotionEvent.ACTION_CANCEL, null);
            }
        }
    };

    /**
     * Forwards row events to the menu by type: 1/2 go to BrowserMenuOneText, 11/12 and 23 to
     * BrowserMenuImgOneText, and 24 to its reorder callback with the selected position. Types 21
     * and 22 are not forwarded.
     */
    private void sendOSActivity(View view, int eventState, ClassSNP2BrowserInfo info)
    {
        switch(type)
        {
            case 1:
            case 2:
                ((BrowserMenuOneText)menuBase).onTouchLIstItem(view, eventState, info);
                break;

            case 11:
            case 12:
            case 23:
                ((BrowserMenuImgOneText)menuBase).onTouchLIstItem(view, eventState, info);
                break;

            case 24:
                // Reorder callbacks need a row view, so the null-view CANCEL from handler is
                // dropped for type 24.
                if(view == null)
                    break;

                ((BrowserMenuImgOneText)menuBase).onTouchReorderListItem(view, eventState, info, m_nSelectedPosition);
                break;
        }
    }

    /**
     * Clears the reorder selection and rebinds so no type 24 row keeps the active indicator.
     */
    public void removeSeletedPositon()
    {
        m_nSelectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override    /* SectionIndexer interface method */
    public int getPositionForSection(int section)
    {
        // Section value 35 always maps to the top of the list.
        if (section == 35 )
            return 0;

        // Linear scan returning the first item whose upper-cased first character equals the
        // section value, or -1 when none matches. Each item name must be non-empty and non-null
        // because charAt(0) is read.
        int nTotal = items.size();

        for ( int i = 0; i < nTotal; i++ )
        {
            if ( items.get(i).getStrValue().toUpperCase().charAt(0) == section )
            {
                return i;
            }
        }

        return -1;
    }

    private int mFirstChar = 0;
    @Override   /* SectionIndexer interface method */
    public int getSectionForPosition(int position) {
        // Stores the requested position in mFirstChar, then returns the upper-cased first
        // character of that item's name as an int; a name "beatles" gives 'B', which is 66.
        mFirstChar = position;

        ClassSNP2BrowserInfo item = getItem( mFirstChar );
        String name = item.getStrValue();
        return name.toUpperCase().charAt(0);
    }

    @Override   /* SectionIndexer interface method */
    public Object[] getSections()
    {
        return null;
    }

    /**
     * Recolours part of a row's current text in place. A bullet colours from the bullet to the
     * end, except for Deezer. Otherwise two or more dashes colour the stretch between the first
     * and last dash. Any failure leaves the text as it was.
     */
    private void setText(TextView _tvName)
    {
        try
        {
            String nowText = _tvName.getText().toString();
            int iStart = 0;
            int iLast = 0;

            if ( nowText.contains("•" ) )
            {
                if (isDeezer)
                    return;

                iStart = nowText.indexOf("•");
                iLast = nowText.length();

                SpannableStringBuilder colorChange = new SpannableStringBuilder(nowText);
                // The span runs from the bullet's index to the text length, so the bullet itself
                // is included in the colour.
                colorChange.setSpan(new ForegroundColorSpan(0xFFFFA500), iStart, iLast, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                _tvName.setText(colorChange);
            }
            else if ( nowText.contains("-") )
            {
                iStart = nowText.indexOf("-");
                iLast = nowText.lastIndexOf("-");

                // A single dash gives equal first and last indexes, and the text is left as plain.
                if (iStart == iLast)
                    return;

                // Trims one character inside each dash: in "a - b - c" the dashes are at 2 and 6,
                // giving a span from 3 up to but not including 5, which covers " b".
                iStart += 1;
                iLast -= 1;

                SpannableStringBuilder colorChange = new SpannableStringBuilder(nowText);
                colorChange.setSpan(new ForegroundColorSpan(Color.LTGRAY), iStart, iLast, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                _tvName.setText(colorChange);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setDividerText(TextView _tvName)
    {

    }

    /**
     * Cached child views for one row, stored as the row's tag. Each builder fills only the views
     * its layout uses and leaves the rest null. A non-null tvSub1Name is how builders tell
     * two-line layouts from single-line ones when reusing a view.
     */
    static class ViewHolderBrowserInfo
    {
        public LinearLayout llBg = null;
        public ImageView img = null;
        public TextView tvDevider = null;
        public TextView tvName = null;
        public TextView tvSub1Name = null;
        public ImageView imgOther = null;
        public LinearLayout llContents = null;
        public LinearLayout llDevider = null;
        public ImageView imgPlay = null;
    }

    /**
     * Carries the row view, its item and its imgOther from the touch listener to the two Handlers
     * in Message.obj, since those messages run after the listener has returned.
     */
    static class ClassSNP2GViewInfo
    {
        public View view = null;
        public ClassSNP2BrowserInfo info = null;
        public ImageView imgOther = null;
    }
}
