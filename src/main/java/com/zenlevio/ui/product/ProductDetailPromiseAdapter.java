package com.zenlevio.ui.product;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.common.utils.ImageLoaderFactory;
import com.zenlevio.common.utils.Utils;
import com.zenlevio.entity.productdetails.ProductPromise;
import com.zenlevio.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 产品承诺网格适配器
 * 
 */
public class ProductDetailPromiseAdapter extends BaseAdapter {
    /**
     * 上下文
     */
    private Context context;

    /**
     * 数据集合
     */
    private List<ProductPromise> promiseList;

    /**
     * 图片加载器
     */
    private ImageLoader imageLoader;

    /**
     * 图片选择
     */
    private DisplayImageOptions iconOptions;

    /**
     * <p>
     * Title: getCount
     * </p>
     * <p>
     * Description: 获取数量
     * </p>
     * 
     * @return
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return promiseList.size();
    }

    /**
     * <p>
     * Title: ProductDetailPromiseAdapter
     * </p>
     * <p>
     * Description: 构造方法
     * </p>
     * 
     * @param context
     * @param promiseList
     *            数据集合
     */
    public ProductDetailPromiseAdapter(Context context, List<ProductPromise> promiseList) {
        super();
        this.context = context;
        // The caller's list is kept as is, not copied, and must be non-null since getCount reads
        // its size.
        this.promiseList = promiseList;
        imageLoader = ImageLoaderFactory.getImageLoader();
        iconOptions = ImageLoaderFactory.getIconImageOptions();
    }

    /**
     * <p>
     * Title: getItem
     * </p>
     * <p>
     * Description:获取某条信息
     * </p>
     * 
     * @param position
     * @return
     * @see android.widget.Adapter#getItem(int)
     */
    public Object getItem(int position) {
        return promiseList.get(position);
    }

    /**
     * <p>
     * Title: getItemId
     * </p>
     * <p>
     * Description:获取某条信息ID
     * </p>
     * 
     * @param position
     * @return
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    /**
     * <p>
     * Title: getView
     * </p>
     * 
     * @param position
     * @param convertView
     * @param parent
     * @return
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holder = null;
        // Inflates only fresh cells; recycled ones carry their holder in the tag.
        if (convertView == null) {
            // With a null parent the root's layout params from XML are dropped and the grid
            // supplies its own.
            convertView = LayoutInflater.from(context).inflate(R.layout.product_promise_grid_item_view, null);
            holder = new HolderView();
            holder.promiseImage = (ImageView) convertView.findViewById(R.id.promise_img);
            holder.promiseText = (TextView) convertView.findViewById(R.id.promise_text);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        ProductPromise promise = promiseList.get(position);
        // displayImage on a recycled ImageView replaces any earlier load for that view, so a
        // reused cell shows its own icon; no display listener is attached here.
        imageLoader.displayImage(Utils.getFullUrl(promise.getIconUrl()), holder.promiseImage, iconOptions);
        holder.promiseText.setText(promise.getText());
        return convertView;
    }

    /**
     * Title: HolderView
     * <p>
     * Description: 缓存视图 <br />
     * </p>
     */
    private class HolderView {
        public ImageView promiseImage;

        public TextView promiseText;
    }
}
