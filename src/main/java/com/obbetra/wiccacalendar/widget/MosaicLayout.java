package com.obbetra.wiccacalendar.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical scrolling mosaic of an adapter's views on a grid of three square columns. The tiles
 * come in blocks of six: one big tile (two by two) with two small ones stacked beside it, then a
 * row of three small ones; the big tile changes side from one block to the next.
 */
public class MosaicLayout extends ScrollView {

    private static final int COLONNE = 3;
    private static final int TESSERE_BLOCCO = 6;
    /**
     * A block fills 3 rows of 3 cells, 9 in all. The big tile takes 4 cells and the two small ones
     * beside it take 2, across the first two rows. The third row holds three small tiles.
     */
    private static final int RIGHE_BLOCCO = 3;

    private final Mosaico mosaico;
    private Adapter adapter;
    private OnItemClickListener onItemClickListener;
    /**
     * Tracked because the adapter's observable throws on a second register or on unregistering an
     * observer it does not hold.
     */
    private boolean osservatoreRegistrato = false;

    /**
     * Rebuilds the tiles whenever the adapter reports a change.
     */
    private final DataSetObserver osservatore = new DataSetObserver() {
        @Override
        public void onChanged() {
            ricostruisci();
        }

        @Override
        public void onInvalidated() {
            ricostruisci();
        }
    };

    public MosaicLayout(Context context) {
        super(context);
        mosaico = new Mosaico(context);
        addView(mosaico, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(Adapter adapter) {
        // The old adapter stops notifying this layout before it is replaced.
        deregistraOsservatore();
        this.adapter = adapter;
        // Only a layout on screen listens to the adapter, so a layout removed from its parent is
        // not rebuilt by an adapter that is shared with its successor.
        if (isAttachedToWindow()) {
            registraOsservatore();
        }
        ricostruisci();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registraOsservatore();
        // Changes made while detached were not observed, so the tiles are rebuilt on every attach.
        ricostruisci();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        deregistraOsservatore();
    }

    private void registraOsservatore() {
        if (adapter != null && !osservatoreRegistrato) {
            adapter.registerDataSetObserver(osservatore);
            osservatoreRegistrato = true;
        }
    }

    private void deregistraOsservatore() {
        if (adapter != null && osservatoreRegistrato) {
            adapter.unregisterDataSetObserver(osservatore);
            osservatoreRegistrato = false;
        }
    }

    /**
     * Asks the adapter for every item's view again, handing back the old tiles as convert views.
     */
    private void ricostruisci() {
        // Old tiles are handed back by position, so the adapter must fully rebind a convert view.
        List<View> vecchie = new ArrayList<>();
        for (int i = 0; i < mosaico.getChildCount(); i++) {
            vecchie.add(mosaico.getChildAt(i));
        }
        // Removed before getView so a reused tile has no parent when it is added again; addView
        // throws for a view that still has one.
        mosaico.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter must return a non-null view for every position.
            View tessera = adapter.getView(i, i < vecchie.size() ? vecchie.get(i) : null, mosaico);
            final int position = i;
            // The click listener is replaced on every rebuild. The position is captured, and the
            // current onItemClickListener is read at tap time.
            tessera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(position);
                    }
                }
            });
            mosaico.addView(tessera);
        }
    }

    /**
     * Column, row and side (in cells) of the tile at this position.
     */
    private static int[] cella(int position) {
        int blocco = position / TESSERE_BLOCCO;
        int posto = position % TESSERE_BLOCCO;
        boolean grandeADestra = blocco % 2 == 1;
        int riga = blocco * RIGHE_BLOCCO;
        switch (posto) {
            case 0:
                return new int[]{grandeADestra ? 1 : 0, riga, 2};
            case 1:
                return new int[]{grandeADestra ? 0 : 2, riga, 1};
            case 2:
                return new int[]{grandeADestra ? 0 : 2, riga + 1, 1};
            default:
                // Places 3 to 5 fill columns 0 to 2 of the block's third row.
                return new int[]{posto - 3, riga + 2, 1};
        }
    }

    /**
     * The scrolled content: places each tile on its cells, with a thin gap around it.
     */
    private class Mosaico extends ViewGroup {

        private final int margine;

        private Mosaico(Context context) {
            super(context);
            // The cast truncates, so the gap is 1 px at density 1.5 and 2 px at 2.625.
            margine = (int) context.getResources().getDisplayMetrics().density;
        }

        private int lato(int larghezza) {
            // Integer division: 1080 gives 360. Any remainder pixels stay empty at the right edge.
            return larghezza / COLONNE;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int larghezza = MeasureSpec.getSize(widthMeasureSpec);
            int lato = lato(larghezza);
            int righe = 0;
            for (int i = 0; i < getChildCount(); i++) {
                int[] c = cella(i);
                // Each tile is its cells minus a gap on both sides. Math.max keeps the size from
                // going negative on a very narrow width.
                int misura = MeasureSpec.makeMeasureSpec(Math.max(0, c[2] * lato - 2 * margine), MeasureSpec.EXACTLY);
                getChildAt(i).measure(misura, misura);
                // The height reaches the lowest cell in use. With 4 items the last tile sits in
                // row 2, so the height is 3 * lato. With 7 items the big tile at row 3 ends at row
                // 5.
                righe = Math.max(righe, c[1] + c[2]);
            }
            // The height spec is ignored; the height comes from the tiles alone, whatever the
            // ScrollView passes.
            setMeasuredDimension(larghezza, righe * lato);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int lato = lato(r - l);
            for (int i = 0; i < getChildCount(); i++) {
                int[] c = cella(i);
                View tessera = getChildAt(i);
                // The tile is offset by the gap, which mirrors the gap subtracted in onMeasure.
                int sinistra = c[0] * lato + margine;
                int alto = c[1] * lato + margine;
                tessera.layout(sinistra, alto, sinistra + tessera.getMeasuredWidth(), alto + tessera.getMeasuredHeight());
            }
        }
    }
}
