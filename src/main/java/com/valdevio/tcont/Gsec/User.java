/*
 * Extends the shared user editor with two extra panels, chosen by the inherited type. Type 1 uses
 * the mobile panel and type 2 the remote panel, and any other type uses only the base editor. Each
 * overridden step (clear, disp, get, show, refresh) runs the base step first and then the panel's
 * step. Both panels store their options as bit flags in user.extra. The remote panel also packs a
 * captured code, a second button byte and two operation bytes into user.remote.code. Remote code
 * capture runs on refresh(): a button click only records which capture was asked for, and the next
 * poll performs it.
 */
package com.valdevio.tcont.Gsec;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.valdevio.tcont.R;
import com.valdevio.tcont.cProc;
import com.valdevio.tcont.conv;
import com.valdevio.tcont.g;
import com.valdevio.tcont.user_set;
import com.valdevio.tcont.user_strct;

public class User extends user_set {
	public static final int No = 1000;
	Remote sRemote;
	Mobile sMobile;

	 @Override
	 public  void clear() {
		super.clear();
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
	public void disp() {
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

	@Override
	protected boolean get(user_strct user) {
		// extra is cleared before the base and panel reads, so no flags from a previous edit carry
		// into this user. For types other than 1 and 2, the base result alone decides, and extra
		// stays 0.
		user.extra = 0;
		if (!super.get(user))
			return false;
		switch (type) {
			case 1:
				return sMobile.get(user);
			case 2:
				return sRemote.get(user);
		}
		return true;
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

	/**
	 * Runs only while view is still null, so the base editor and both panels are built once.
	 * Because both panels always exist, switching type needs no rebuild.
	 */
	public void init() {
		if (view == null) {
			super.init(No);
			sRemote = new Remote();
			sMobile = new Mobile();
			sRemote.init();
			sMobile.init();
		}
	}

	@Override
	public boolean refresh() {
		super.refresh();
		// Remote code capture is polled only when no load is running and the remote panel is the
		// active type. refresh() always returns true.
		if (!cProc.gLoading()) {
			if (type == 2)
				sRemote.refresh();
		}
		return true;
	}

	class Remote implements View.OnClickListener {
		View view; Spinner[] vsCmd; RadioButton[] vrOn, vrOff;
		/**
		 * code holds the three bytes captured from the first button. but2 holds the differing byte
		 * of the second button, and but stores the id of the capture button last clicked, with -1
		 * meaning none.
		 */
		byte[] code = new byte[3]; int[] op = new int[2];
		int but, but2; boolean but2Defined;

		void init() {
			if (view == null) {
				view = g.make_view(R.layout.gsec_usr_remote);
				vsCmd = new Spinner[2];
				vsCmd[0] = view.findViewById(R.id.sGsec_user_remote_op1);
				vsCmd[1] = view.findViewById(R.id.sGsec_user_remote_op2);
				vrOff = new RadioButton[2];
				vrOn = new RadioButton[2];
				vrOn[0] = view.findViewById(R.id.rGsec_user_remote_on1);
				vrOn[1] = view.findViewById(R.id.rGsec_user_remote_on2);
				vrOff[0] = view.findViewById(R.id.rGsec_user_remote_off1);
				vrOff[1] = view.findViewById(R.id.rGsec_user_remote_off2);
				((Button) view.findViewById(R.id.bGsec_user_remote_code1)).setOnClickListener(this);
				((Button) view.findViewById(R.id.bGsec_user_remote_code2)).setOnClickListener(this);
			}
		}

		void clear() {
			for (int i = 0; i < vsCmd.length; i++) {
				vsCmd[i].setSelection(0);
				vrOn[i].setChecked(true);
			}
			code = new byte[3];
			but2Defined = false;
		}

		protected boolean get(user_strct user) {
			// Refuses to save while arrayCompC reports that the code matches the byte 0, which is
			// what clear() leaves in a fresh array.
			if (conv.arrayCompC(code, 0, code.length, (byte) 0)) {
				g.toastShow("کد ریموت دریافت نشده است!!!");
				return false;
			}
			// The value 12 sets bits 2 and 3. Bits 0 and 1 are then added when the first or second
			// output radio is set to on. For example, with both on, extra becomes 15.
			user.extra = 12;
			if (vrOn[0].isChecked())
				user.extra |= (1 << 0);
			if (vrOn[1].isChecked())
				user.extra |= (1 << 1);
			for (int i = 0; i < 2; i++) {
				// Spinner positions 0 and 1 are the two fixed entries and store 0x20 and 0x21.
				// Position n of 2 or more stores the command index n minus 2, so position 5 stores
				// 3.
				switch (vsCmd[i].getSelectedItemPosition()) {
					case 0:
						op[i] = 0x20;
						break;
					case 1:
						op[i] = 0x21;
						break;
					default:
						op[i] = (byte) (vsCmd[i].getSelectedItemPosition() - 2);
						break;
				}
			}
			// With no second button captured, the second spinner's choice is overwritten and so is
			// not stored.
			if (!but2Defined)
				op[1] = (byte) 0xff;
			// The layout is three code bytes, then but2, then the two operation bytes. show()
			// reads them back in this exact order.
			conv.packer pk = new conv.packer(user.remote.code, 0);
			pk.bytes(code, 0, code.length);
			pk.byt(but2);
			pk.byt(op[0]);
			pk.byt(op[1]);
			return true;
		}

		void disp() {
			// Two fixed labels are followed by 20 command names. System.arraycopy throws if
			// arg.gCmndNames() returns fewer than 20 entries.
			String[] opNames = new String[2 + 20];
			opNames[0] = "دزدگیر";
			opNames[1] = "آلارم";
			System.arraycopy(arg.gCmndNames(),0,opNames,2, 20);
			for (int i = 0; i < vsCmd.length; i++)
				vsCmd[i].setAdapter(new ArrayAdapter(g.activity, R.layout.s_text, opNames));
			cProc.showNext(view);
			but = -1;
		}

		/**
		 * An rIndex of -1 means a new user, so the panel is cleared. Otherwise the stored user is
		 * unpacked in the same order that get() packed it.
		 */
		void show() {
			if (rIndex== -1)
				clear();
			else {
				user_strct user = lUsers.get(rIndex);
				conv.parser ps = new conv.parser(user.remote.code, 0);
				ps.bytes(code, 0, code.length);
				but2 = ps.byt();
				op[0] = ps.byt();
				op[1] = ps.byt();
				if (op[1] == 0xff)
					but2Defined = false;
				else
					but2Defined = true;
				for (int i = 0; i < 2; i++) {
					// Reverses the mapping in get(): values below 20 are command indexes shifted
					// by two spinner positions, 0x21 selects position 1, and anything else falls
					// back to position 0.
					if (op[i] < 20) //cmnd
						vsCmd[i].setSelection(op[i] + 2);
					else
					if (op[i] == 0x21)
						vsCmd[i].setSelection(1);
					else
						vsCmd[i].setSelection(0);
					if ((user.extra & (1 << i)) == 0)
						vrOff[i].setChecked(true);
					else
						vrOn[i].setChecked(true);
				}
			}
		}

		@Override
		public void onClick(View view) {
			// Only records the clicked button. The radio capture happens on the next refresh()
			// poll.
			but = view.getId();
		}

		public void refresh() {
			byte[] code2;
			switch (but) {
				case R.id.bGsec_user_remote_code1:
					if (arg.Rf.getCode(code))
						g.toastShow("کد دریافت شد");
					break;

				case R.id.bGsec_user_remote_code2:
					code2 = new byte[3];
					if (arg.Rf.getCode(code2)) {
						// The second button is accepted only when its first two bytes equal the
						// first button's code, and then only its third byte is kept as but2.
						if ((code2[0] == code[0]) && (code2[1] == code[1])) {
							g.toastShow("کد دریافت شد");
							but2 = code2[2];
							but2Defined = true;
						} else
							g.toastShow("کد دریافتی با دگمه یک همخوانی ندارد !!");
					}
					break;
			}
			// The request is cleared after every poll, whether or not a code arrived, so each
			// click gives one capture attempt.
			but = -1;
		}
	}

	class Mobile {
		View view; Spinner vsCmd; CheckBox vcSmsAlarm, vcCallAlarm; RadioButton vrCmnd, vrZone;

		void init() {
			if (view == null) {
				view = g.make_view(R.layout.gsec_usr_mobile);
				vsCmd = view.findViewById(R.id.sGsec_user_mobile_cmnd);
				vcSmsAlarm = view.findViewById(R.id.cGsec_user_mobile_smsAlarm);
				vcCallAlarm = view.findViewById(R.id.cGsec_user_mobile_callAlarm);
				vrCmnd = view.findViewById(R.id.rGsec_user_mobile_cmnd);
				vrZone = view.findViewById(R.id.rGsec_user_mobile_zone);
			}
		}

		void clear() {
			vsCmd.setSelection(0);
			vcCallAlarm.setChecked(false);
			vcSmsAlarm.setChecked(false);
			vrZone.setChecked(true);
		}

		protected boolean get(user_strct user) {
			// Zone mode leaves bit 0 clear and cmndNo at 0. Command mode sets bit 0 and stores the
			// spinner position. Bits 2 and 3 are the SMS and call alarm flags, so command mode
			// with both alarms gives extra 13.
			user.extra = 0;
			user.mobile.cmndNo = 0;
			if (vrCmnd.isChecked()) {
				user.extra = 1;
				user.mobile.cmndNo = vsCmd.getSelectedItemPosition();
			}
			if (vcSmsAlarm.isChecked())
				user.extra |= (1 << 2);
			if (vcCallAlarm.isChecked())
				user.extra |= (1 << 3);
			return true;
		}

		void disp() {
			vsCmd.setAdapter(new ArrayAdapter(g.activity, R.layout.s_text, arg.gCmndNames()));
			cProc.showNext(view);
		}

		void show() {
			if (rIndex== -1)
				clear();
			else {
				user_strct user = lUsers.get(rIndex);
				vcSmsAlarm.setChecked((user.extra & (1 << 2)) != 0);
				vcCallAlarm.setChecked((user.extra & (1 << 3)) != 0);
				if ((user.extra & (1 << 0)) == 0) {
					vrZone.setChecked(true);
					vsCmd.setSelection(0);
				} else {
					vrCmnd.setChecked(true);
					// A stored command number beyond the current command list falls back to the
					// first entry.
					int i = user.mobile.cmndNo;
					if (i >= vsCmd.getAdapter().getCount())
						i = 0;
					vsCmd.setSelection(i);
				}
			}
		}
	}
}
