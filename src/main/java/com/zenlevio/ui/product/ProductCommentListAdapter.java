/*
 * Feeds product comment rows to a list view from a private list that addList fills, either by
 * replacing the rows or by appending a page. getView inflates product_comment_view only for a
 * fresh row and caches its four child views in a holder stored as the view's tag, so a recycled
 * row skips findViewById.
 */
package com.zenlevio.ui.product;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenlevio.entity.productdetails.ProductComment;
import com.zenlevio.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Title: ProductCommentListAdapter <br/>
 * Description: 产品评论列表的适配器 <br/>
 *
 */
public class ProductCommentListAdapter extends ArrayAdapter<ProductComment> {
    /**
     * Backing rows: getCount and getItem read this list instead of the ArrayAdapter's own storage,
     * so items must arrive through addList, not through the inherited add methods.
     */
    private List<ProductComment> dataList = new ArrayList<ProductComment>();

    /** 动态布局映射 */
    private LayoutInflater inflater;

    public ProductCommentListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public ProductComment getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentHolderView holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.product_comment_view, parent, false);
            holder = new ContentHolderView();
            holder.nameText = (TextView) convertView.findViewById(R.id.comment_name_text);
            holder.dateText = (TextView) convertView.findViewById(R.id.comment_date_text);
            holder.commentBar = (RatingBar) convertView.findViewById(R.id.comment_score_bar);
            holder.contentText = (TextView) convertView.findViewById(R.id.comment_content_text);
            convertView.setTag(holder);
        } else {
            holder = (ContentHolderView) convertView.getTag();
        }
        final ProductComment item = dataList.get(position);
        holder.nameText.setText(item.getName());
        // Keeps the first ten characters of the date, so a value shaped like yyyy-MM-dd HH:mm
        // shows only yyyy-MM-dd; a date shorter than ten characters throws
        // StringIndexOutOfBoundsException.
        holder.dateText.setText(item.getDate().substring(0, 10));
        if (item.getScore() != null) {
            // The score is cut to whole stars, so 4.7 shows four; a null score resets the bar to
            // zero so a recycled row does not keep the previous item's stars.
            holder.commentBar.setRating(item.getScore().intValue());
        } else {
            holder.commentBar.setRating(0);
        }
        // Content is rendered as HTML, so tags in the comment become styled text.
        holder.contentText.setText(Html.fromHtml(item.getContent()));
        return convertView;
    }

    /**
     * Title: addList <br/>
     * Description: 支持没有翻页 <br/>
     */
    public void addList(List<ProductComment> list, boolean isClear) {
        // With isClear true the rows are replaced, as for a first page or a refresh; otherwise the
        // new page goes after the existing rows, and notifyDataSetChanged then redraws.
        if (isClear) {
            dataList.clear();
        }
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Title: ContentHolderView
     * <p>
     * Description: 缓存视图 <br>
     */
    private class ContentHolderView {
        /**
         * 名字
         */
        public TextView nameText;

        /**
         * 日期
         */
        public TextView dateText;

        /**
         * 分数
         */
        public RatingBar commentBar;

        /**
         * 内容
         */
        public TextView contentText;
    }
}
