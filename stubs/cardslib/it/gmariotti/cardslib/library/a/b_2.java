// Stand-in for the card library's card (the library is not served): it keeps its Context.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
	protected Context v;

	public b_2(Context context) {
		this.v = context;
	}
}
