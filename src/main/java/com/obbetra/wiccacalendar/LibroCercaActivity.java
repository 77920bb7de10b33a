/*
 * Search screen over the book's pages. Typing in the field, choosing a month and year, and
 * choosing a category each update a filter field and call cercaPagine. That method rebuilds
 * listaLibri from the database and refreshes the LibroAdapter, which draws each row from that
 * list. Tapping a row reads the full page by id and opens one of two page activities, depending on
 * whether the result is the user's own page or a common one. onResume runs the search again when
 * there is text, so the results are current after returning from a page.
 */
package com.obbetra.wiccacalendar;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetra.wiccacalendar.data.PaginaCercata;
import com.obbetra.wiccacalendar.data.PaginaComune;
import com.obbetra.wiccacalendar.data.PaginaPropria;
import com.obbetra.wiccacalendar.db.DbClass;
import com.obbetra.wiccacalendar.utils.YearMonthPicker;
import com.obbetra.wiccacalendar.widget.DialogCategoria;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LibroCercaActivity extends BaseLibroActivity {

	/**
	 * The adapter reads this field on every call, so when cercaPagine assigns a new list,
	 * notifyDataSetChanged picks it up.
	 */
	private List<PaginaCercata> listaLibri;
	private LibroAdapter adapter;
	private DbClass db;
	private ListView lista;
	private EditText cerca;
	/**
	 * Starts as an empty string rather than null, because cercaPagine calls length() on it and
	 * onResume tests it before any text has been typed.
	 */
	private String librocercato = "";
	private TextView noRisultati;

	/**
	 * 0 means no category filter. Rows whose category id is 0 are drawn with a transparent icon.
	 */
	private int idCategoriaFiltro = 0;
	/**
	 * -1 means no month is chosen. The value is passed straight to Calendar.MONTH, so it is
	 * zero-based (1 is February).
	 */
	private int mese = -1;
	private int anno = -1;

	private TextView date;
	private ImageView dateIcon;
	private View dateLayout;
	private TextView categoria;
	private ImageView categoriaIcon;
	private View categoriaLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_librocerca);

		findViewById(R.id.layout_activity_librocerca).setBackgroundResource(
				getSfondo());

		TextView title = findViewById(R.id.title);

		cerca = findViewById(R.id.edit_cerca);
		noRisultati = findViewById(R.id.no_risultati);
		dateLayout = findViewById(R.id.date_filtro_layout);
		dateIcon = findViewById(R.id.date_filtro_icon);
		date = findViewById(R.id.date_filtro);
		categoriaLayout = findViewById(R.id.categoria_filtro_layout);
		categoriaIcon = findViewById(R.id.categoria_filtro_icon);
		categoria = findViewById(R.id.categoria_filtro);


		setFont(title, noRisultati);
		getWiccaApplication().getTemaManager().setColoreTesto(noRisultati,categoria, date);
		getWiccaApplication().getTemaManager().setBordoTasto(categoriaLayout, dateLayout);
		getWiccaApplication().getTemaManager().setColoreIcone( categoriaIcon, dateIcon);

		db = getWiccaApplication().getDb();

		listaLibri = new ArrayList<PaginaCercata>();
		lista = findViewById(R.id.lista_librocerca);
		adapter = new LibroAdapter();
		lista.setAdapter(adapter);

		// The field gets focus and the keyboard opens at start, and the no-results message stays
		// hidden until a search has run.
		cerca.requestFocus();
		openSoftKeyboard();
		noRisultati.setVisibility(View.GONE);


		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The click position indexes listaLibri, the same list the adapter draws its rows
				// from.
				PaginaCercata pc = listaLibri.get(position);
				if (pc.isPropria()) {
					Log.i("s", "pagina propria");
					// A search result carries only the id, so the full page is read from the
					// database before it is put in the intent.
					PaginaPropria paginaPropria = db.getPaginaPropria(pc.getId());
					startActivity(new Intent(LibroCercaActivity.this,
							LibroPaginaActivity.class)
							.putExtra("PAGINA", paginaPropria));
				} else {
					Log.i("s", "pagina comune");
					PaginaComune paginaComune = db.getPaginaComune(pc.getId());
					Intent intent = new Intent(LibroCercaActivity.this,
							LibroPaginaComuneActivity.class);
					Bundle extra = new Bundle();
					extra.putBoolean(LibroPaginaComuneActivity.BUNDLE_ISONLINE, true);
					extra.putSerializable(LibroPaginaComuneActivity.BUNDLE_PAGINA, paginaComune);
					intent.putExtras(extra);
					startActivity(intent);
				}
			}
		});

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is closed before leaving, so it does not stay open over the
				// previous screen.
				closeSoftKeyboard();
				onBackPressed();
			}
		});

		cerca.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Every change reruns the whole search with the complete current text, not only
				// the characters that changed.
				librocercato = s.toString();
				cercaPagine();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		categoria.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The chosen entry sets the label, the icon and idCategoriaFiltro, then reruns the
				// search. The theme icon colour is applied again after the new image is set.
				DialogCategoria.showDialogCategoria(LibroCercaActivity.this, categories , getWiccaApplication(), true, new DialogCategoria.OnCategoriaClickListener() {
					@Override
					public void OnCategoriaClickListener(int position) {
						categoria.setText(categories.get(position).getNomeAll());
						categoriaIcon.setImageResource(categories.get(position).getIcona());
						getWiccaApplication().getTemaManager().setColoreIcone(categoriaIcon);
						idCategoriaFiltro = categories.get(position).getIdCategoria();
						cercaPagine();
					}
				});
			}
		});

		// The picker is built once and reused on each tap. When either value is -1, the label goes
		// back to the default text; otherwise, for example year 2024 and month 1, it shows
		// "February 2024" in the default locale.
		YearMonthPicker yearMonthPickerDialog = new YearMonthPicker(LibroCercaActivity.this, new YearMonthPicker.OnDateSetListener() {
			@Override
			public void onYearMonthSet(int year, int monthOfYear) {
				if(monthOfYear!=-1 && year!=-1){
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.YEAR, year);
					calendar.set(Calendar.MONTH, monthOfYear);
					SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");
					date.setText(sdf.format(calendar.getTime()));
				} else {
					date.setText(getString(R.string.filtra_data));
				}
				// The values are stored even when they are -1, which clears the date filter for
				// the next search.
				mese = monthOfYear;
				anno = year;
				cercaPagine();
			}
		});
		date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				yearMonthPickerDialog.show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only a text search is rerun here; when the text is empty, results shown by the date
		// filter alone are not refreshed on resume.
		if (!TextUtils.isEmpty(librocercato)) {
			cercaPagine();
		}
	}


	private void cercaPagine() {
		// With no text and no date filter the list stays empty, as before any search.
		listaLibri.clear();
		if (!TextUtils.isEmpty(librocercato) || mese != -1 || anno != -1) {

			// text search starts from 4 characters
			if (librocercato.length() >= 4) {
				// The database does the text match, and the date and category filters then narrow
				// the result in memory.
				listaLibri = db.getListLibroRicercaCompleta(librocercato);

				if (mese != -1 && anno != -1) {
					// The lower bound is day 1 at 00:00:00.000.
					Calendar primoGiornoMese = Calendar.getInstance();
					primoGiornoMese.set(Calendar.MONTH, mese);
					primoGiornoMese.set(Calendar.YEAR, anno);
					primoGiornoMese.set(Calendar.HOUR_OF_DAY, 0);
					primoGiornoMese.set(Calendar.MINUTE, 0);
					primoGiornoMese.set(Calendar.SECOND, 0);
					primoGiornoMese.set(Calendar.MILLISECOND, 0);
					primoGiornoMese.set(Calendar.DAY_OF_MONTH, 1);
					// Day 1, month and year are set before asking for the maximum day, so today's
					// day cannot spill into the next month and the last day follows the chosen
					// month, for example 29 for February 2024.
					Calendar ultimoGiornoMese = Calendar.getInstance();
					ultimoGiornoMese.set(Calendar.DAY_OF_MONTH, 1);
					ultimoGiornoMese.set(Calendar.MONTH, mese);
					ultimoGiornoMese.set(Calendar.YEAR, anno);
					// The upper bound is 23:59:59.999 of the last day.
					ultimoGiornoMese.set(Calendar.HOUR_OF_DAY, 23);
					ultimoGiornoMese.set(Calendar.MINUTE, 59);
					ultimoGiornoMese.set(Calendar.SECOND, 59);
					ultimoGiornoMese.set(Calendar.MILLISECOND, 999);
					ultimoGiornoMese.set(Calendar.DAY_OF_MONTH,
							ultimoGiornoMese
									.getActualMaximum(Calendar.DAY_OF_MONTH));

					List<PaginaCercata> nuovaLista = new ArrayList<PaginaCercata>();
					for (PaginaCercata cercata : listaLibri) {
						// Both bounds are inclusive. For mese 1 and anno 2024, a page created on
						// 29 February at 23:30 is kept, and one created on 1 March at 00:00 is
						// dropped.
						if (cercata.getCreazione().getTimeInMillis() <= ultimoGiornoMese
								.getTimeInMillis()
								&& cercata.getCreazione().getTimeInMillis() >= primoGiornoMese
								.getTimeInMillis()) {
							nuovaLista.add(cercata);
						}
					}
					listaLibri.clear();
					listaLibri.addAll(nuovaLista);
				}
				// The category filter runs after the date filter, on whatever the date filter
				// kept.
				if (idCategoriaFiltro != 0) {
					List<PaginaCercata> nuovaLista = new ArrayList<PaginaCercata>();
					for (PaginaCercata cercata : listaLibri) {
						if (cercata.getCategoria().getIdCategoria() == idCategoriaFiltro) {
							nuovaLista.add(cercata);
						}
					}
					listaLibri.clear();
					listaLibri.addAll(nuovaLista);
				}
				// Either the list or the no-results message is visible, never both.
				noRisultati.setVisibility(listaLibri.size() == 0 ? View.VISIBLE : View.GONE);
				lista.setVisibility(listaLibri.size() != 0 ? View.VISIBLE : View.GONE);
			} else if (librocercato.length() == 0) {
				if (mese != -1	&& anno != -1) {
					// With empty text, the month filter becomes a database query by month and year
					// instead of an in-memory range check.
					listaLibri = db.listaPagineMeseLibro(mese, anno);
					if (idCategoriaFiltro != 0) {
						List<PaginaCercata> nuovaLista = new ArrayList<PaginaCercata>();
						for (PaginaCercata cercata : listaLibri) {
							if (cercata.getCategoria().getIdCategoria() == idCategoriaFiltro) {
								nuovaLista.add(cercata);
							}
						}
						listaLibri.clear();
						listaLibri.addAll(nuovaLista);
					}
				}
				noRisultati.setVisibility(listaLibri.size() == 0 ? View.VISIBLE : View.GONE);
				lista.setVisibility(listaLibri.size() != 0 ? View.VISIBLE : View.GONE);

			}
		} else {
			// There is no text and no date, so the message is hidden even though the list has just
			// been cleared.
			noRisultati.setVisibility(View.GONE);
		}
		// Runs on every path, so a cleared list also empties the visible rows.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Rows are recycled through a ViewHolder kept in the view tag. Font and theme colours are
	 * applied only when a row is first inflated, and the text and icon are set on every bind.
	 */
	private class LibroAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listaLibri.size();
		}

		public PaginaCercata getItem(int position) {
			return listaLibri.get(position);
		}

		@Override
		public long getItemId(int position) {
			return listaLibri.get(position).getId();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			final ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(LibroCercaActivity.this).inflate(
						R.layout.singolo_libro_list, parent, false);

				holder.titoloLibro = view
						.findViewById(R.id.titololibro);
				holder.creatoLibro = view
						.findViewById(R.id.creatolibro);
				holder.categoryIcon = view
						.findViewById(R.id.category_icon);
				holder.linea = view.findViewById(R.id.linea_separatrice);

				setFont(holder.creatoLibro);
				getWiccaApplication().getTemaManager().setColoreTesto(holder.titoloLibro,holder.creatoLibro);
				getWiccaApplication().getTemaManager().setColoreView(holder.linea);
				getWiccaApplication().getTemaManager().setColoreIcone(holder.categoryIcon);


				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();
			}
			// The title goes through setFontCarattereLibro and the creation date through
			// visualizzaData before they are shown.
			holder.titoloLibro.setText(setFontCarattereLibro(getItem(position).getTitolo()));
			holder.creatoLibro
					.setText(visualizzaData((getItem(position).getCreazione())));
			// A transparent image is set for category 0, so a recycled row does not keep the icon
			// of the row it showed before.
			if (getItem(position).getCategoria().getIdCategoria()!=0) {
				holder.categoryIcon.setImageResource(getItem(position).getCategoria().getIcona());
			} else {
				holder.categoryIcon.setImageResource(android.R.color.transparent);
			}

			return view;
		}

		private class ViewHolder {
			TextView titoloLibro;
			TextView creatoLibro;
			View linea;
			ImageView categoryIcon;
		}
	}
}
