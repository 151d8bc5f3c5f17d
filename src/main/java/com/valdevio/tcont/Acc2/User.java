/*
 * Builds the user editor screen on top of user_set and adds one extra panel that depends on type.
 * Type 1 uses a single spinner whose position is stored in s.extra. Type 2 uses four spinners
 * whose choices are packed into bytes 3 to 5 of s.remote.code. init builds both panels once.
 * clear, get, show and disp each call the base class and then hand off to the panel for the
 * current type. show refills a panel from lUsers at rIndex, or clears it when rIndex is -1.
 */
package com.valdevio.tcont.Acc2;

import android.view.View;
import android.widget.Spinner;

import com.valdevio.tcont.R;
import com.valdevio.tcont.conv;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.g;
import com.valdevio.tcont.user_set;
import com.valdevio.tcont.user_strct;

public class User extends user_set {
	/**
	 * Handed to user_set.init the first time init runs.
	 */
	private static final int No = 996;

	class mobile {
		View view;
		Spinner vsCmd;

		void init() {
			// The panel is built only once; later calls reuse the same view and spinner.
			if (view == null) {
				view = g.make_view(R.layout.op_acc2_usr_mobile);
				vsCmd = (Spinner) view.findViewById(R.id.sAcc2_usr_gsm_cmd);
			}
		}

		void clear() {
			vsCmd.setSelection(0);
		}

		protected boolean get(user_strct s) {
			// The raw spinner position is stored, and show restores it with setSelection, so the
			// item order in the layout must stay stable.
			s.extra = vsCmd.getSelectedItemPosition();
			return true;
		}

		void disp() {
			arg.cmnd.spinner_set(vsCmd, false, false);

			cProc.showNext(view);
		}
		void show() {
			if (rIndex == -1) {
				clear();
			} else {
				user_strct s;
				s = lUsers.get(rIndex);
				vsCmd.setSelection(s.extra);
			}
		}

	}

	class remote {
		View view;
		Spinner[] vsCmd = new Spinner[4];

		void init() {
			if (view == null) {
				view = g.make_view(R.layout.user_remote);
				vsCmd[0] = (Spinner) view.findViewById(R.id.sUser_remote1);
				vsCmd[1] = (Spinner) view.findViewById(R.id.sUser_remote2);
				vsCmd[2] = (Spinner) view.findViewById(R.id.sUser_remote3);
				vsCmd[3] = (Spinner) view.findViewById(R.id.sUser_remote4);
			}
		}

		void clear() {
			// The last item of each spinner means a disabled button, which is also what show
			// selects when the enabled bit is clear.
			for (int i = 0; i < vsCmd.length; i++)
				vsCmd[i].setSelection(vsCmd[i].getCount() - 1);
		}

		// code[5]: bits 0-3 hold the toggle flags, bits 4-7 the enabled flags of the four buttons
		protected boolean get(user_strct s) {
			int[] value = new int[4];
			boolean[] tgl = new boolean[4];
			boolean[] enabled = new boolean[4];
			s.remote.code[5] = 0;
			for (int i = 0; i < 4; i++) {
				// A value of j below 32 means enabled, below 16 means toggle, and the low nibble
				// is the value. For example, 18 gives enabled, not toggle, value 2, while 40 gives
				// disabled with value 0.
				int j = arg.cmnd.spinner_get(vsCmd[i]);
				if (j < 32) {
					enabled[i] = true;
					value[i] = (j & 0x000f);
					tgl[i] = (j < 16) ? true : false;
				} else {
					enabled[i] = false;
					value[i] = 0;
					tgl[i] = false;
				}
				s.remote.code[5] = (byte) conv.sbitB(s.remote.code[5], tgl[i],
						i);
				s.remote.code[5] = (byte) conv.sbitB(s.remote.code[5],
						enabled[i], i + 4);
			}
			// Two values share each byte, with the higher index in the high nibble. For example,
			// value0=2 and value1=5 give 5*16+2=82.
			s.remote.code[3] = (byte) (value[1] * 16 + value[0]);
			s.remote.code[4] = (byte) (value[3] * 16 + value[2]);
			return true;
		}

		void disp() {
			for (int i = 0; i < vsCmd.length; i++)
				arg.cmnd.spinner_set(vsCmd[i],true, true);
			cProc.showNext(view);
		}
		void show() {
			if (rIndex == -1) {
				clear();
			} else {
				user_strct s;
				s = lUsers.get(rIndex);
				int[] value = new int[4];
				boolean[] tgl = new boolean[4];
				boolean[] enabled = new boolean[4];
				value[0] = conv.byte2int(s.remote.code[3]) & 0x0f;
				// This reverses the packing in get: 82 gives value0 = 82&0x0f = 2 and value1 =
				// 82/16 = 5.
				value[1] = conv.byte2int(s.remote.code[3])/16 ;
				value[2] = conv.byte2int(s.remote.code[4]) & 0x0f;
				value[3] = conv.byte2int(s.remote.code[4])/16 ;
				for (int i = 0; i < vsCmd.length; i++) {
					tgl[i] = conv.gbitB(s.remote.code[5], i);
					enabled[i] = conv.gbitB(s.remote.code[5], i+4);
					if (!enabled[i]) {
						vsCmd[i].setSelection(vsCmd[i].getCount() - 1);
					} else {
						// A toggle button selects the value itself and a non-toggle one selects
						// value+16, matching the j ranges used in get.
						if (tgl[i])
							vsCmd[i].setSelection(value[i]);
						else
							vsCmd[i].setSelection(value[i] + 16);
					}
				}
			}
		}
	}

	remote sRemote;
	mobile sMobile;

	public void init() {
		// view is set by the first super.init, so both panels are created only on the first call.
		if (view == null) {
			super.init(No);
			sRemote = new remote();
			sMobile = new mobile();
			sRemote.init();
			sMobile.init();
		}
	}

	@Override
	public void clear() {
		super.clear();
		// Type 1 uses the mobile panel and type 2 the remote panel; any other type uses only the
		// base fields.
		switch (type) {
			case 1:
				sMobile.clear();
				break;
			case 2:
				sRemote.clear();
				break;
		}
	}

	@Override
	protected boolean get(user_strct s) {
		switch (type) {
		case 1:
			sMobile.get(s);
			break;
		case 2:
			if (!sRemote.get(s))
				return false;
			break;
		}
		// The panel fields are written into s first, and the result of the base get then decides
		// the return value.
		return super.get(s);
	}
	@Override
	public void show() {
		super.show();
		switch (type) {
		case 1:
			sMobile.show();
			break;
		case 2:
			sRemote.show();
			break;
		}
	}

	@Override
	public void disp() {
		// init runs first so the panel views exist before a panel's disp uses them.
		init();
		super.disp();

		switch (type) {
		case 1:
			sMobile.disp();
			break;
		case 2:
			sRemote.disp();
			break;
		}
	}
}
