/*
 * A sliding on/off switch built from an inflated layout with a container, an "on" image and a
 * thumb. The thumb's horizontal translation shows the state: 0 when off and maxDistance when on.
 * maxDistance is only known after the container is laid out, so initialize posts a runnable that
 * measures it and reapplies the stored state; until then, setChecked only records the flag.
 * Tapping the container toggles the state, and dragging the thumb snaps it to whichever half it is
 * released in. setChecked itself never calls the listener, and the user-driven paths pass it a
 * null button.
 */
package com.velvato.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvato.common.R;

//开关组件
public class SwitchButton extends RelativeLayout {
    private View thisView, vContainer, vThumb;
    private ImageView ivOn;
    private float offsetX;
    private int maxDistance;
    private boolean checked;
    private CompoundButton.OnCheckedChangeListener onCheckedChanged;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        thisView = inflater.inflate(R.layout.widget_switch, this);

        // In the layout editor only the inflated views are shown, with no listeners or measurement
        // set up.
        if(!isInEditMode()) {
            initialize();
        }
    }

    public boolean isChecked() { return checked; }

    private void initialize() {
        vContainer = thisView.findViewById(R.id.item_container);
        vContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!checked);
                if(onCheckedChanged != null) {
                    onCheckedChanged.onCheckedChanged(null, checked);
                }
            }
        });

        ivOn = (ImageView) thisView.findViewById(R.id.item_on);
        vThumb = thisView.findViewById(R.id.item_thumb);

        vContainer.post(new Runnable() {
            @Override
            public void run() {
                int width = vContainer.getWidth();
                int thumbWidth = vThumb.getWidth();
                // For example, a 100px container with a 40px thumb gives 60.
                maxDistance = width - thumbWidth;//最大推动距离，没有两边外边距所以直接用长-宽
                setChecked(checked);
            }
        });

        vThumb.setOnTouchListener(onThumbTouch);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // While maxDistance is still 0 the views are left untouched; the posted measurement calls
        // this again with the stored flag.
        if(maxDistance != 0) {
            if (checked) {
                ivOn.setVisibility(VISIBLE);
                vThumb.setTranslationX(maxDistance);
            } else {
                ivOn.setVisibility(INVISIBLE);
                vThumb.setTranslationX(0);
            }
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChanged) {
        this.onCheckedChanged = onCheckedChanged;
    }

    private OnTouchListener onThumbTouch = new OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Raw screen coordinates stay steady while the thumb itself is being moved by
            // translation.
            final float eventX = event.getRawX();//此函数返回的是相对于手机屏幕的位置，而getX返回的是相对于控件本身的位置

            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    offsetX = eventX;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setChecked(checked);//仍保持原状态
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Adds the movement since the last event to the current translation, then
                    // clamps the result to 0..maxDistance.
                    float distance = eventX - offsetX;
                    distance += vThumb.getTranslationX();
                    offsetX = eventX;

                    if(distance < 0) {
                        distance = 0;
                    } else if (distance > maxDistance) {
                        distance = maxDistance;
                    }
                    vThumb.setTranslationX(distance);
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                    distance = vThumb.getTranslationX();

                    // maxDistance / 2 is integer division: with 61 the threshold is 30, so a
                    // release at 30 or more counts as on.
                    boolean changeStatus = (distance >= (maxDistance / 2) ? true : false);

                    if(changeStatus != checked) {
                        setChecked(changeStatus);
                        if(onCheckedChanged != null) {
                            onCheckedChanged.onCheckedChanged(null, checked);
                        }
                    } else if((checked ? maxDistance : 0f) == distance){//将事件变为onClick点击事件
                        // A release where the thumb rests without a state change counts as a
                        // tap; the click is sent to the container.
                        vContainer.performClick();
                    } else {
                        // A release short of an end that did not cross the halfway point snaps
                        // back to the current side.
                        setChecked(checked);//仍保持原状态
                    }

                    break;
            }
            return true;
        }
    };
}
