/*
 * Keeps an ordered list of layers and paints the visible ones in list order, so later entries are
 * drawn over earlier ones. append records a depth value on each layer, and sortLayer uses it to
 * put lower depths first. destory clears each layer's frame drawables but leaves the layers in the
 * list.
 */
package gts8.engine;

import android.graphics.Canvas;

import java.util.ArrayList;

public class LayerManager {
    public ArrayList<Layer> layersList = new ArrayList<Layer>();

    public void append(Layer layer, int uDepth)  // 追加一个图层
    {
        // Always adds at the end; call sortLayer afterwards if draw order should follow depth.
        layersList.add(layer);
        layer.uDepths = uDepth;
    }

    public Layer getLayerAt(int index)    //返回指定索引位置的图层
    {
        if (layersList.isEmpty()) {
            return null;
        } else {
            // Only an empty list returns null; an index outside 0 to size-1 on a non-empty list
            // throws IndexOutOfBoundsException.
            return layersList.get(index);
        }
    }

    public int getSize()   //获得LayerManager包含的图层数目
    {
        return layersList.size();
    }

    public void insert(Layer layer, int index)   //插入图层到指定层
    {
        // An index equal to the size is rejected, so insert cannot add at the end, and it leaves
        // the layer's depth unset.
        if (index >= 0 && index < getSize()) {
            layersList.add(index, layer);
        }
    }

    public void paint(Canvas canvas)  //按列表顺序绘制可见的图层
    {
        int uLayerNum = getSize();
        for (int i = 0; i < uLayerNum; i++) {
            if (layersList.get(i).bVisible) {
                layersList.get(i).paint(canvas);
            }
        }
    }

    //图层根据深度进行排序
    public void sortLayer() {
        // Exchange sort into ascending depth: depths 3,1,2 become 1,3,2 after the first pass and
        // 1,2,3 after the second.
        int uLayerNum = getSize();
        for (int i = 0; i < uLayerNum - 1; i++) {
            for (int j = i + 1; j < uLayerNum; j++) {
                if (layersList.get(i).uDepths > layersList.get(j).uDepths) {
                    Layer tempLayer = layersList.get(i);
                    layersList.set(i, layersList.get(j));
                    layersList.set(j, tempLayer);
                }
            }
        }
    }

    //移除指定的图层
    public void remove(Layer layer)
    {
        if (!layersList.isEmpty()) {
            layersList.remove(layer);
        }
    }

    public void destory()     //释放各图层的帧资源
    {
        int uLayerNum = getSize();
        for (int i = 0; i < uLayerNum; i++) {
            for (int j = 0; j < layersList.get(i).uTotalFrameNum; j++) {
                layersList.get(i).dSprite[j] = null;
            }
        }
    }

}
