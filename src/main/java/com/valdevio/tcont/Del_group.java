/*
 * Builds a menu of bulk user deletions the first time it is displayed, and carries out whichever
 * deletion the user confirms. The menu's items depend on cDevice.type. Each item opens a cInq
 * prompt with a request code and this object as the callback; inqRes then receives that code and
 * runs the matching user_comm command. Deleting a group takes two prompts: code 0 reads and checks
 * the group number, stores it in groupNo, and asks again with code 100. Code 100 then deletes
 * using the stored groupNo.
 */
package com.valdevio.tcont;

import android.text.InputType;

import com.valdevio.tcont.comm.cDevice;
import com.valdevio.tcont.comm.cMas;

public class Del_group implements dInrface, inqInterface {

	Menu cMenu;

	int groupNo;

	/**
	 * Compared with init_op_acc2, this menu has no mobile-user item, so request code 3 is never
	 * issued from it.
	 */
	void init_op_cr() {

			cMenu = new Menu();
			// The outer instance is kept in dg because inside the anonymous Runnables `this` would
			// refer to the Runnable and not to the inqInterface callback.
			Del_group dg = this;
			cMenu.vtTitle.setText("حذف گروهی");
			cMenu.add("حذف گروه", new Runnable() {
				public void run() {
					cInq.input.req("", "شماره گروه:", InputType.TYPE_CLASS_NUMBER, 0, 10, dg);
				}
			});
			cMenu.add("حذف کاربران اپلیکیشن  ", new Runnable() {
				public void run() {
					cInq.reqAsk("تمامی کاربران اپلیکیشن به غیر از مدیران حذف گردند؟", "", 1, 10, dg);
				}
			});
			cMenu.add("حذف کاربران ریموت ", new Runnable() {
				public void run() {
					cInq.reqAsk("تمامی ریموت کنترلها به غیر از مدیران حذف می گردند؟", "", 2, 10, dg);
				}
			});
			cMenu.add("حذف کاربران کارت ", new Runnable() {
				public void run() {
					cInq.reqAsk("تمامی  های کارتها/شناسه ها  به غیر از مدیران حذف می گردند ؟", "", 4, 10, dg);
				}
			});
			cMenu.add("حذف کاربران شماره ", new Runnable() {
				public void run() {
					cInq.reqAsk("تمامی شماره ها  به غیر از مدیران حذف می گردند ؟", "", 5, 10, dg);
				}
			});


	}

	void init_op_acc2() {

			cMenu = new Menu();
			Del_group dg = this;
			cMenu.vtTitle.setText("حذف گروهی");
			cMenu.add("حذف گروه", new Runnable() {
				public void run() {
					cInq.input.req("", "شماره گروه:", InputType.TYPE_CLASS_NUMBER, 0, 10, dg);
				}
			});
			cMenu.add("حذف کاربران اپلیکیشن  ", new Runnable() {
				public void run() {
					cInq.reqAsk("تمامی کاربران اپلیکیشن به غیر از مدیران حذف گردند؟", "", 1, 10, dg);
				}
			});
			cMenu.add("حذف کاربران موبایل  ", new Runnable() {
				public void run() {
					cInq.reqAsk("تمامی شماره های موبایل به غیر از مدیران حذف  می گردند ؟", "", 3, 10, dg);
				}
			});
			cMenu.add("حذف کاربران ریموت ", new Runnable() {
				public void run() {
					cInq.reqAsk("تمامی ریموت کنترلها به غیر از مدیران حذف می گردند؟", "", 2, 10, dg);
				}
			});
			cMenu.add("حذف کاربران کارت ", new Runnable() {
				public void run() {
					cInq.reqAsk("تمامی  های کارتها/شناسه ها  به غیر از مدیران حذف می گردند ؟", "", 4, 10, dg);
				}
			});
			cMenu.add("حذف کاربران شماره ", new Runnable() {
				public void run() {
					cInq.reqAsk("تمامی شماره ها  به غیر از مدیران حذف می گردند ؟", "", 5, 10, dg);
				}
			});


	}

	/**
	 * Compared with init_op_acc2, this menu has no card or number items, so codes 4 and 5 are
	 * never issued from it.
	 */
	void init_op_sec() {

			cMenu = new Menu();
			Del_group dg = this;
			cMenu.vtTitle.setText("حذف گروهی");
			cMenu.add("حذف گروه", new Runnable() {
				public void run() {
					cInq.input.req("", "شماره گروه:", InputType.TYPE_CLASS_NUMBER, 0, 10, dg);
				}
			});
			cMenu.add("حذف کاربران اپلیکیشن ", new Runnable() {
				public void run() {
					cInq.reqAsk("تمامی کاربران اپلیکیشن به غیر از مدیران حذف گردند؟", "", 1, 10, dg);
				}
			});
			cMenu.add("حذف کاربران موبایل  ", new Runnable() {
				public void run() {
					cInq.reqAsk("تمامی شماره های موبایل به غیر از مدیران حذف  می گردند ؟", "", 3, 10, dg);
				}
			});
			cMenu.add("حذف کاربران ریموت ", new Runnable() {
				public void run() {
					cInq.reqAsk("تمامی ریموت کنترلها به غیر از مدیران حذف می گردند؟", "", 2, 10, dg);
				}
			});

	}

	@Override
	public void disp() {
		// The menu is built only once, so cDevice.type is read only on the first successful
		// display; a later change of type does not rebuild it.
		if (cMenu == null) {
			switch (cDevice.type) {

			case 3:
				init_op_sec();
				break;

			case 4:
			case 5:
				init_op_cr();
				break;

			case 6:
				init_op_acc2();
				break;

			case 2:
				init_op_acc2();
				break;

			// For unknown types nothing is shown and cMenu stays null, so the next disp checks the
			// type again.
			default:
				return;
			}
		}
		cMenu.disp();
	}

	// inq 0: group number entered, 100: group deletion confirmed, 1-5: delete all non-manager users of one type
	@Override
	public void inqRes(int inq, boolean res) {

		// A declined or cancelled prompt (res false) does nothing for every code.
		if (res)
			switch (inq) {
			case 0:
				groupNo = conv.str2number(cInq.input.result());
				// Only 1 to 255 is accepted; for example "0" or "300" shows the toast and does not
				// ask for confirmation.
				if (groupNo <= 0||groupNo > 255) {
                    g.toastShow("شماره گروه وارد شده معتبر نمی باشد");
                    return;
                }

				cInq.reqAsk("آیا کاربران گروه  " + groupNo + "  حذف گردد؟ ", "", 100, 10, this);
				break;
			case 100:
				// Uses the groupNo stored when code 0 was answered, so code 100 is only meaningful
				// after that step.
				user_comm.delGroup(groupNo);
				cMas.msg();
				break;
			case 1:
				// The second argument does not equal the request code (1→0, 2→2, 3→1, 4→3, 5→4),
				// so a new item needs both its code and this mapping.
				user_comm.delGroupType(0, 0);
				cMas.msg();
				break;
			case 2:
				user_comm.delGroupType(0, 2);
				cMas.msg();
				break;
			case 3:
				user_comm.delGroupType(0, 1);
				cMas.msg();
				break;
			case 4:
				user_comm.delGroupType(0, 3);
				cMas.msg();
				break;
			case 5:
				user_comm.delGroupType(0, 4);
				cMas.msg();
				break;

			}
	}

	@Override
	public boolean back() {
		return false;
	}

	@Override
	public boolean refresh() {
		return false;
	}

}
