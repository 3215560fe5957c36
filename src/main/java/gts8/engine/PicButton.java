/*
 * Turns a sprite into a touch button that shows a pressed state in one of two ways, chosen by the
 * type given to the constructor: type 0 swaps to the next frame, and type 1 enlarges the image by
 * a scale factor. Each language owns a pair of frames, language*2 for normal and language*2+1 for
 * pressed. A touch is handled by press, then move, which undoes the pressed look if the point
 * leaves the button, then release, whose true result reports a completed click.
 */
package gts8.engine;

import android.content.Context;
import android.graphics.Bitmap;

//图片按钮类，继承精灵类
    public class PicButton extends Sprite {

        private int uLanguage;         //所用语言类型
        private int uButtonType;       //按钮的类型：0为换图，1为放大
        private float fButtonScaleValue;   //按钮的放大系数
        private static int[][] aBtn = new int[][]{          //按钮的帧序列
                new int[]{0, 0}};

        CollideManager cmCollideManager = new CollideManager();     //碰撞管理器

        public PicButton(Context context, Bitmap bmp, int initX, int initY, int uCurrentLanguage, int uType, float fScaleValue)       //构造方法
        {
            super(context, bmp, initX, initY, 0, aBtn);

            uLanguage = uCurrentLanguage;
            // For language 1 the normal frame is 2 and the pressed frame is 3.
            uFrameID = uLanguage * 2;
            uButtonType = uType;
            fButtonScaleValue = fScaleValue;

            if (uType == 1)   //按钮的类型
            {
                // With the anchor in the middle, Sprite.paint grows the image evenly around that
                // point instead of from the anchor at the corner.
                setCenter(getWidth() / 2, getHeight() / 2);        //按钮的效果是放大的话，重新设置中心偏移量
            }

        }

        public PicButton(Context context, int[] auIndex, int initX, int initY, int uCurrentLanguage, int uType, float fScaleValue)       //构造方法
        {
            super(context, auIndex, initX, initY, 0, aBtn);

            uLanguage = uCurrentLanguage;
            uFrameID = uLanguage * 2;
            uButtonType = uType;
            fButtonScaleValue = fScaleValue;

            if (uType == 1) {
                setCenter(getWidth() / 2, getHeight() / 2);
            }

        }

        public boolean press(float x, float y)   //按下事件处理
        {
            // Returns true for any hit on a visible button, even when it already shows the pressed
            // state.
            if (bVisible && CollideManager.judgeTouch(x, y, this))    //判断是否有点击
            {
                if (uButtonType == 0 && uFrameID == uLanguage * 2) {
                    uFrameID = uLanguage * 2 + 1;
                } else if (uButtonType == 1) {
                    // Scales are doubles, so the pressed state is tested with a 0.01 tolerance
                    // instead of equality.
                    if (Math.abs(getXScale() - fButtonScaleValue) > 0.01)
                        setScale(fButtonScaleValue, fButtonScaleValue);
                }
                return true;
            }


            return false;
        }

        public void move(float x, float y)       //移动事件处理
        {
            // Only leaving the button resets it; moving back inside does not press it again, so a
            // drag out and back in ends with release returning false.
            if (bVisible && !CollideManager.judgeTouch(x, y, this))    //判断触点是否移出按钮
            {
                if (uButtonType == 0 && getFrameID() == uLanguage * 2 + 1) {
                    setFrame(uLanguage * 2);
                } else if (uButtonType == 1) {
                    if (Math.abs(getXScale() - fButtonScaleValue) < 0.01)
                        setScale(1, 1);
                }
            }
        }

        public boolean release(float x, float y)       //释放事件处理
        {

            if (bVisible)    //按钮有效
            {
                // A click counts only if the button is still pressed here, so a touch that was
                // dragged off the button has already been reset and yields false.
                if (uButtonType == 0 && getFrameID() == uLanguage * 2 + 1) {
                    setFrame(uLanguage * 2);
                    return true;
                } else if (uButtonType == 1) {
                    if (Math.abs(getXScale() - fButtonScaleValue) < 0.01) {
                        setScale(1, 1);
                        return true;
                    }
                }

            } else      //如果按钮无效了，但是之前有被选中的话按钮需要置回未被选择状态
            {
                // A hidden button is still put back to its normal look, but it never reports a
                // click.
                if (uButtonType == 0 && getFrameID() == uLanguage * 2 + 1) {
                    setFrame(uLanguage * 2);
                    return false;
                } else if (uButtonType == 1) {
                    if (Math.abs(getXScale() - fButtonScaleValue) < 0.01) {
                        setScale(1, 1);
                        return false;
                    }
                }

            }
            return false;
        }
    }
