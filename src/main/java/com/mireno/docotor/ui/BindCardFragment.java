/*
 * Collects card owner, card number and bank name and checks that none is empty. It then hands them
 * to a ConfirmBindFragment shown in the host activity's container.
 */
package com.mireno.docotor.ui;

import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mireno.android.fragment.AbsFragment;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.docotor.R;

public class BindCardFragment extends AbsFragment {

    /**
     * The three inputs, read when Next is tapped.
     */
    private EditText edtCardOwner;
    private EditText edtCardNo;
    private EditText edtCardBank;

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_bind_card, null);
    }

    @Override
    public void initView(View v) {
        TextView txtTitle = v.findViewById(R.id.txtTitle);
        txtTitle.setText("绑定银行卡");

        edtCardOwner = v.findViewById(R.id.edtCardOwner);
        edtCardNo = v.findViewById(R.id.edtCardNo);
        edtCardBank = v.findViewById(R.id.edtCardBank);

        v.findViewById(R.id.imgBack).setOnClickListener(this);
        v.findViewById(R.id.txtNext).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                // Back closes the whole host activity, not just this fragment.
                getActivity().finish();
                break;

            case R.id.txtNext:
                // Any empty field shows a toast and stops here, so no confirmation step is
                // created.
                if (TextUtils.isEmpty(edtCardOwner.getText().toString()) || TextUtils.isEmpty(edtCardNo.getText().toString())
                        || TextUtils.isEmpty(edtCardBank.getText().toString())) {
                    TXToastUtil.getInstatnce().showMessage("银行卡信息不能为空");
                    return;
                }

                ConfirmBindFragment fragment = new ConfirmBindFragment();
                // Values are passed as entered, in the order owner, number, bank.
                fragment.setCardInfo(edtCardOwner.getText().toString(), edtCardNo.getText().toString(),
                        edtCardBank.getText().toString());

                // Added on top with a back-stack entry, so the system back key pops the
                // confirmation and shows this form again with its text intact.
                getFragmentManager().beginTransaction().addToBackStack("ConfirmBindCard")
                        .add(R.id.frtContainer, fragment).commit();
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
