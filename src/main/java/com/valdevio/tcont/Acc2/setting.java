/*
 * Edits three on/off settings through checkboxes. disp shows the view and turns loading on;
 * refresh then calls load until arg.setting.load succeeds and the values are posted to the
 * checkboxes. Afterwards the buttons act: save writes and reloads to show the stored result, clear
 * only unticks the boxes, load fetches again.
 */
package com.valdevio.tcont.Acc2;

import android.view.View;
import android.widget.CheckBox;

import com.valdevio.tcont.R;
import com.valdevio.tcont.but_class;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.comm.cMas;
import com.valdevio.tcont.dInrface;
import com.valdevio.tcont.g;

public class setting implements dInrface {
	View view;
	CheckBox vcRelInv, vcBuz, vcGsm;
	private but_class cBut;

	public setting() {
	}

	void init() {
		if (view == null) {
			view = g.make_view(R.layout.op_acc2_setting);
			vcBuz = (CheckBox) view.findViewById(R.id.cAcc2_setting_buzzer);
			vcGsm = (CheckBox) view.findViewById(R.id.cAcc2_setting_gsm);
			vcRelInv = (CheckBox) view.findViewById(R.id.cAcc2_setting_rel);
			cBut = new but_class();
		}
	}

	@Override
	public void disp() {
		init();
		cProc.show(view);
		cBut.disp();
		cProc.sLoading(true);
		cProc.sCounter(3);
	}

	/**
	 * The checkbox values are copied into arg.setting before arg.setting.save(), so those fields
	 * change even when the save returns false.
	 */
	boolean save() {
		arg.setting.gsm = vcGsm.isChecked();
		arg.setting.buzzer = vcBuz.isChecked();
		arg.setting.relInv = vcRelInv.isChecked();
		return arg.setting.save();
	}

	/**
	 * Only the widgets are cleared; arg.setting keeps its values until the next save.
	 */
	Runnable runClear = new Runnable() {
		public void run() {

			vcBuz.setChecked(false);
			vcGsm.setChecked(false);
			vcRelInv.setChecked(false);
		}
	};
	Runnable runShow = new Runnable() {
		public void run() {

			vcGsm.setChecked(arg.setting.gsm);
			vcBuz.setChecked(arg.setting.buzzer);
			vcRelInv.setChecked(arg.setting.relInv);

		}
	};

	/**
	 * A false result keeps loading on, so the next refresh retries.
	 */
	boolean load() {

			if (!arg.setting.load())
				return false;
			g.activity.runOnUiThread(runShow);
			return true;


	}

	@Override
	public boolean refresh() {
		if (cProc.gLoading()) {
			if (load()) {
				cProc.sLoading(false);
			}
		}
		else
			switch (cBut.gBut()) {
				case save:
					if (save()) {
						cProc.sLoading(true);
					} else
						cMas.msg();
					break;
				case clear:
					g.activity.runOnUiThread(runClear);
					break;
				case load:
					cProc.sLoading(true);
					break;
				default:
					break;
			}
		return false;
	}

	@Override
	public boolean back() {
		return false;
	}

}
