/*
 * Animates a layer through frames grouped into actions, each action a row of start frame, end
 * frame and next action ID. frameProc, called once per tick, steps the current frame after
 * uPlaySpeed ticks and hands over to the next action when the frame runs past the row's range.
 * paint draws the current frame scaled around the anchor given by uCenterX and uCenterY. The other
 * members set the frame, alpha, scale, visibility and collision radius.
 */
package gts8.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

//精灵类，用于操作一系列图片组成的动画
public class Sprite extends Layer {
    public int[] aBlock = new int[4];     //碰撞检测中使用的碰撞块
    private int uActionID = 0;        //当前动作ID
    private int uPlaySpeed = 5;       //图片轮播速度
    private int uPlayDelayCount = 0;     //播放等待次数
    private int uAlpha = 255;        //图片透明度
    /**
     * For example {{0,3,1},{4,5,0}} plays frames 0 to 3, then 4 to 5, then loops back to 0.
     */
    private int[][] aAction;        //动作帧数组元数的格式是{开始帧索引，结束帧索引，下个动作ID}
    private int[] auRotationPosition = new int[2];      //旋转时候自己本身旋转的中心点的位置
    private float fRotation = 0;      //旋转角度
    public int uSpriteLoadNum = 0;
    private float fRadius;            //该精灵的碰撞半径

    public Sprite(Context context, Bitmap bmp, int nInitX, int nInitY, int uSpeed, int[][] action)    //构造方法
    {
        super(context, bmp, nInitX, nInitY);

        uPlaySpeed = uSpeed;
        aAction = action;
        auRotationPosition[0] = 0;
        auRotationPosition[1] = 0;
        // Taken from the frame that is current at construction, so it does not follow later frame
        // changes; getRealRadius does.
        fRadius = getWidth() / 2;
    }

    public Sprite(Context context, int[] auIndex, int nInitX, int nInitY, int uSpeed, int[][] action)    //构造方法
    {
        super(context, auIndex, nInitX, nInitY);

        uPlaySpeed = uSpeed;
        aAction = action;
        auRotationPosition[0] = 0;
        auRotationPosition[1] = 0;
        fRadius = getWidth() / 2;
    }

    public Sprite(Context context, Bitmap[] bmp, int nInitX, int nInitY, int uSpeed, int[][] action)    //构造方法
    {
        super(context, bmp, nInitX, nInitY);

        uPlaySpeed = uSpeed;
        aAction = action;
        auRotationPosition[0] = 0;
        auRotationPosition[1] = 0;
        fRadius = getWidth() / 2;

    }

    @Override
    public void paint(Canvas canvas)    //渲染图片
    {
        // A null frame, as left by LayerManager.destory, is skipped instead of drawn.
        if (dSprite[uFrameID] != null) {

            int uTempWidth = (int) (dSprite[uFrameID].getIntrinsicWidth() * fScaleX);   // 缩放后的宽度
            int uTempHeight = (int) (dSprite[uFrameID].getIntrinsicHeight() * fScaleY); // 缩放后的高度

            // The (scale-1)*center term keeps the anchor at nX,nY. With nX 100, uCenterX 20, scale
            // 2 and width 40, left is 100-20-20=60 and right is 60+80=140, so the anchor pixel
            // lands at 60+2*20=100.
            dSprite[uFrameID].setBounds((int) (nX - uCenterX - (fScaleX - 1.0) * uCenterX), (int) (nY - uCenterY - (fScaleY - 1.0) * uCenterY),   // 根据贴图位置进行拉伸
                    (int) (nX - uCenterX - (fScaleX - 1.0) * uCenterX) + uTempWidth, (int) (nY - uCenterY - (fScaleY - 1.0) * uCenterY) + uTempHeight);


            dSprite[uFrameID].draw(canvas);

        }
    }

    //帧处理部分，包括轮播和动作切换
    public void frameProc(int nDirection)    //帧处理
    {
        // While bStop is set, both the delay counter and the frame stay frozen.
        if (!bStop) {
            uPlayDelayCount++;
            // A speed of 0 or less steps on every call; a speed of 5 steps on every fifth call.
            if (uPlayDelayCount >= uPlaySpeed) {
                uPlayDelayCount = 0;
                uFrameID += nDirection;
                // Any direction other than 1 is handled as backwards: the frame moves by that
                // amount, and the wrap tests the action's start frame.
                if (nDirection == 1) {
                    if (uFrameID > aAction[uActionID][1]) {
                        uActionID = aAction[uActionID][2];
                        // With {{0,3,1},{4,5,0}}, frame 3 steps to 4, which is past the end frame
                        // 3, so action 1 begins at frame 4.
                        uFrameID = aAction[uActionID][0];
                    }
                } else {
                    if (uFrameID < aAction[uActionID][0]) {
                        uActionID = aAction[uActionID][2];
                        // Going backwards, the next action is entered at its end frame.
                        uFrameID = aAction[uActionID][1];
                    }
                }
            }
        }
    }

    //获取当前动作ID
    public int getActionID() {
        return uActionID;
    }

    public void changeAction(int ID)    //改变动作
    {
        // Negative IDs are ignored; resetting the counter gives the new action's first frame a
        // full delay.
        if (ID >= 0) {
            uActionID = ID;
            uFrameID = aAction[uActionID][0];
            uPlayDelayCount = 0;
        }
    }

    public int getFrameID()    //取得帧ID
    {
        return uFrameID;
    }

    public void setFrame(int ID)    //设置指定帧
    {
        if (ID >= 0) {
            // Leaves the action unchanged, so a frame past the action's end is replaced by
            // frameProc on its next forward step.
            uFrameID = ID;
            uPlayDelayCount = 0;
        }
    }

    public void setBlock(int nLeft, int nUp, int nRight, int nDown)    //设置碰撞块
    {
        aBlock[0] = nLeft;
        aBlock[1] = nUp;
        aBlock[2] = nRight;
        aBlock[3] = nDown;

    }

    //获取透明度
    public int getAlpha() {
        return uAlpha;
    }

    //设置透明度
    public void setAlpha(int uValue) {
        // Values are clamped to 0 through 255, and every entry of dSprite must be non-null or the
        // loop below throws.
        if (uValue < 0) uValue = 0;
        if (uValue > 255) uValue = 255;

        // The alpha is applied to every frame's drawable, so all frames of the animation fade.
        for (int i = 0; i < dSprite.length; i++) dSprite[i].setAlpha(uValue);
        uAlpha = uValue;
    }

    public void setScale(double fValueX, double fValueY)    //设置贴图拉伸参数
    {
        fScaleX = fValueX;
        fScaleY = fValueY;
    }

    public double getXScale()    //获取贴图X缩放参数
    {
        return fScaleX;
    }

    public double getYScale()    //获取贴图Y缩放参数
    {
        return fScaleY;
    }

    //获得图片实际宽度
    public int getWidth() {
        return auSize[uFrameID][0];
    }

    //获取图片实际高度
    public int getHeight() {
        return auSize[uFrameID][1];
    }

    //获取当前资源的总帧数
    public int getRawFrameCount() {
        return uTotalFrameNum;
    }

    //移动到下一帧
    public void nextFrame() {
        uFrameID++;

        // Clamps at the last frame without looking at actions or the delay counter.
        if (uFrameID > uTotalFrameNum - 1) {
            uFrameID = uTotalFrameNum - 1;
        }
    }

    //退回到上一帧
    public void prevFrame() {
        uFrameID--;

        if (uFrameID < 0) {
            uFrameID = 0;
        }
    }

    //隐藏物体
    public void hide() {
        bVisible = false;
    }

    //显示物体
    public void show() {
        bVisible = true;
    }

    //改变物体动画播放速度
    public void changeSpeed(int uSpeed) {
        uPlaySpeed = uSpeed;
    }

    // 返回旋转角度
    public float getRotation() {
        return fRotation;
    }

    // 设置旋转角度
    public void setRotation(float fValue, int x, int y) {
        auRotationPosition[0] = x;
        auRotationPosition[1] = y;

        fRotation = fValue;
    }

    //获取碰撞半径
    public float getRadius() {
        return fRadius;
    }

    public float getRealRadius() {
        // Integer division: a frame 45 pixels wide gives 22, not 22.5.
        return getWidth() / 2;
    }

    //设置碰撞半径
    public void setRadius(float fValue) {
        fRadius = fValue;
    }

}
