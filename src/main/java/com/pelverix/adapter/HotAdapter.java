package com.pelverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.R;
import com.pelverix.holder.CategoryBlockHolder;
import com.pelverix.holder.HotHolder14;
import com.pelverix.holder.HotHolder15;
import com.pelverix.holder.HotHolder16;
import com.pelverix.holder.HotHolder2;
import com.pelverix.holder.HotHolder3;
import com.pelverix.holder.HotHolder4;
import com.pelverix.holder.HotHolder6;
import com.pelverix.holder.HotHolder8;
import com.pelverix.holder.HotHolder9;
import com.pelverix.holder.HotHolderBase;
import com.pelverix.model.HotModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the hot (store front) page. A card (HotModel) becomes its header row (HotHolder3) when it
 * has a card title, then the rows its type picks, then a gap row (HotHolder16):
 * TYPE_FEATURE one row of up to four tiles (HotHolder2), TYPE_BOOK_INTRO / TYPE_BOOK / TYPE_BOOK_TEXT a
 * row per book (HotHolder4 / 6 / 8), TYPE_RECOMMEND a row per line (HotHolder9), TYPE_BOOK_GRID one grid
 * of its books (HotHolder14), TYPE_BANNER its banner (HotHolder15), TYPE_CATEGORY its category block
 * (CategoryBlockHolder). A card of another type, or without its content, is left out. A reused row view
 * binds again only when its row holds other data.
 */
public class HotAdapter extends BaseAdapter {

    public static final int TYPE_FEATURE = 2;
    public static final int TYPE_BOOK_INTRO = 4;
    public static final int TYPE_BOOK = 6;
    public static final int TYPE_BOOK_TEXT = 8;
    public static final int TYPE_RECOMMEND = 9;
    public static final int TYPE_BOOK_GRID = 14;
    public static final int TYPE_BANNER = 15;
    public static final int TYPE_CATEGORY = 17;

    /** The rows that are no card's content: a card's header and the gap after a card. */
    private static final int ROW_HEADER = 3;
    private static final int ROW_GAP = 16;

    /** The row kinds (a view type is an index here) and their layouts. */
    private static final int[] KINDS = {TYPE_FEATURE, ROW_HEADER, TYPE_BOOK_INTRO, TYPE_BOOK, TYPE_BOOK_TEXT,
            TYPE_RECOMMEND, TYPE_BOOK_GRID, TYPE_BANNER, ROW_GAP, TYPE_CATEGORY};
    private static final int[] LAYOUTS = {R.layout.item_hot_2, R.layout.item_hot_3, R.layout.item_hot_4,
            R.layout.item_hot_6, R.layout.item_hot_8, R.layout.item_hot_9, R.layout.item_hot_14,
            R.layout.item_hot_15, R.layout.item_hot_16, R.layout.item_fg_blc};

    private static class Row {
        final int viewType;
        final Object data;
        final HotModel card;

        Row(int kind, Object data, HotModel card) {
            int i = 0;
            while (KINDS[i] != kind) {
                i++;
            }
            this.viewType = i;
            this.data = data;
            this.card = card;
        }
    }

    private final Context context;

    private final LayoutInflater inflater;

    /** The reading preference the page is for; the feature tiles report their taps under it. */
    private final int featureType;

    private final List<Row> rows = new ArrayList<Row>();

    public HotAdapter(Context context, int featureType) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.featureType = featureType;
    }

    /** Shows these cards in place of the ones shown. */
    public void setCards(List<HotModel> cards) {
        rows.clear();
        for (HotModel card : cards) {
            int type = card.getType();
            List<?> each = null;
            Object one = null;
            switch (type) {
                case TYPE_BOOK_INTRO:
                case TYPE_BOOK:
                case TYPE_BOOK_TEXT:
                    each = card.getBooks();
                    break;
                case TYPE_RECOMMEND:
                    each = card.getRecommends();
                    break;
                case TYPE_FEATURE:
                    one = card.getImages();
                    break;
                case TYPE_BOOK_GRID:
                    one = card.getBooks();
                    break;
                case TYPE_BANNER:
                    one = card.getBanner();
                    break;
                case TYPE_CATEGORY:
                    one = card.getCategory();
                    break;
                default:
                    continue;
            }
            if ((each == null || each.isEmpty()) && one == null) {
                continue;
            }
            if (card.getCardTitle() != null) {
                rows.add(new Row(ROW_HEADER, card.getCardTitle(), card));
            }
            if (each != null) {
                for (Object data : each) {
                    rows.add(new Row(type, data, card));
                }
            } else {
                rows.add(new Row(type, one, card));
            }
            rows.add(new Row(ROW_GAP, null, card));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    /** The data of the row: a card title, a book, a recommendation line, a card's tiles, books, banner or category. */
    @Override
    public Object getItem(int position) {
        return rows.get(position).data;
    }

    /** The card the row belongs to. */
    public HotModel getCard(int position) {
        return rows.get(position).card;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return KINDS.length;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).viewType;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row = rows.get(position);
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(LAYOUTS[row.viewType], parent, false);
            view.setTag(newHolder(KINDS[row.viewType], view));
        }
        if (view.getTag() instanceof CategoryBlockHolder) {
            CategoryBlockHolder holder = (CategoryBlockHolder) view.getTag();
            if (holder.getItem() == null || holder.getItem().getData() != row.data) {
                holder.bind(new AdapterItem<Object, Object>(row.data, null, this), position);
            }
        } else {
            HotHolderBase<Object> holder = (HotHolderBase<Object>) view.getTag();
            if (holder.isDataChanged(row.data)) {
                holder.setData(row.data);
                holder.setHotModel(row.card);
                holder.bindContent();
                holder.bindImages();
            }
        }
        return view;
    }

    private Object newHolder(int kind, View view) {
        HotHolderBase<?> holder;
        switch (kind) {
            case TYPE_CATEGORY:
                return new CategoryBlockHolder(view, context);
            case TYPE_FEATURE:
                holder = new HotHolder2(featureType);
                break;
            case ROW_HEADER:
                holder = new HotHolder3();
                break;
            case TYPE_BOOK_INTRO:
                holder = new HotHolder4();
                break;
            case TYPE_BOOK:
                holder = new HotHolder6();
                break;
            case TYPE_BOOK_TEXT:
                holder = new HotHolder8();
                break;
            case TYPE_RECOMMEND:
                holder = new HotHolder9();
                break;
            case TYPE_BOOK_GRID:
                holder = new HotHolder14();
                break;
            case TYPE_BANNER:
                holder = new HotHolder15();
                break;
            default:
                holder = new HotHolder16();
                break;
        }
        holder.initViews(view);
        return holder;
    }
}
