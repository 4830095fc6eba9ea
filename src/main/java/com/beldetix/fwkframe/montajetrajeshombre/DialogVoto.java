package com.beldetix.fwkframe.montajetrajeshombre;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

/**
 * Recordatorio para votar la aplicación: pasados DIAS días desde que empezó la cuenta, y si el
 * usuario no ha votado, pide el voto. Votar no vuelve a preguntar; más tarde reinicia la cuenta.
 */
public class DialogVoto implements DialogInterface.OnClickListener {
	private static final int DIAS = 3;
	static final String INICIO = "votoInicio";
	private static final String VOTADO = "votoHecho";
	private final Activity activity;
	private final SharedPreferences prefs;

	public DialogVoto(Activity activity) {
		this.activity = activity;
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	public void compruebaVotoPorDias() {
		if (prefs.getBoolean(VOTADO, false)) {
			return;
		}
		long inicio = prefs.getLong(INICIO, 0);
		if (inicio == 0) {
			// primera vez: sólo empieza la cuenta
			prefs.edit().putLong(INICIO, System.currentTimeMillis()).commit();
		} else if (System.currentTimeMillis() - inicio >= DIAS * DateUtils.DAY_IN_MILLIS) {
			new AlertDialog.Builder(activity).setTitle(R.string.tVotoT)
					.setMessage(R.string.tVotoD)
					.setPositiveButton(R.string.bVotar, this)
					.setNegativeButton(R.string.bLuego, this).show();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			prefs.edit().putBoolean(VOTADO, true).commit();
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + activity.getPackageName())));
		} else {
			prefs.edit().putLong(INICIO, System.currentTimeMillis()).commit();
		}
	}
}
