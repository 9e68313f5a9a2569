// Stand-in for the card library's card with a list of rows: a header, then one clickable view a row.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
	private i header;
	private List<c_2> rows;

	public a_2(Context context) {
		super(context);
	}

	protected abstract i a();

	protected abstract void b();

	protected abstract List<c_2> c();

	public abstract int d();

	public abstract View a(c_2 row, View view);

	protected void a(boolean setupFlag) {
	}

	/** Builds the card: its setup, its header and its rows. */
	public void w() {
		b();
		header = a();
		rows = c();
	}

	/** Lays the header and the rows out in the parent, each row's view calling its listener on a click. */
	public void show(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View headerView = inflater.inflate(header.layoutId, parent, false);
		header.a(headerView);
		parent.addView(headerView);
		for (final c_2 row : rows) {
			View rowView = a(row, inflater.inflate(d(), parent, false));
			if (row.listener != null)
				rowView.setOnClickListener(view -> row.listener.a(row));
			parent.addView(rowView);
		}
	}

	public static class c_2 {
		d_2 listener;
	}

	/** A row of the parent card; the card itself keeps its rows, so the row needs nothing of it. */
	public static class a_3 extends c_2 {
		public a_3(b_2 parent) {
		}

		public void a(d_2 listener) {
			this.listener = listener;
		}
	}

	public interface d_2 {
		void a(c_2 row);
	}
}
