/*
 * Collects the prescription step of a consultation as a list of medicine entries in a ListView,
 * seeded from stored medicine plans and extended by hand. onCreateView creates the shared list and
 * its adapter before calling setListener. setListener loads stored plans through initData and
 * wires the add button, the next button and the medicine-name autocomplete. Each entry keeps a
 * name and a dosage text in dayCount. The next button joins all entries into one string, stores it
 * on the host activity's ConsultMsg and posts it on the default EventBus after a JumpEvent.
 */
package custom.wbr.com.libconsult.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libconsult.R;
import custom.wbr.com.libconsult.activity.NewPatientZiXunActivity;
import custom.wbr.com.libconsult.adapter.AutoAdapter;
import custom.wbr.com.libconsult.adapter.UIUserMedcinPlanAdapter;
import custom.wbr.com.libconsult.bean.ConsultMsg;
import custom.wbr.com.libconsult.bean.JumpEvent;
import custom.wbr.com.libdb.BrzDbMedicinePlan;
import custom.wbr.com.libdb.DBMedcin;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

import wbr.com.libbase.utils.ToastUtils;

public class FragmentPharmacy extends Fragment {

    private AutoCompleteTextView edt_medName;
    private EditText edt_dos;
    private TextView tv_add;
    private ListView lsv_pharmacy;
    private Button btn_next;
    private List<BrzDbMedicinePlan> lst_medcin;
    private UIUserMedcinPlanAdapter newUserMedcinPlanAdapter;
    private AutoAdapter autoAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means layout parameters declared on the layout's root
        // element are not applied; the returned view is attached by the caller.
        View view = inflater.inflate(R.layout.fragment_pharmacy,null);
        bindView(view);
        lst_medcin = new ArrayList<>();
        newUserMedcinPlanAdapter = new UIUserMedcinPlanAdapter(getContext(), lst_medcin);
        lsv_pharmacy.setAdapter(newUserMedcinPlanAdapter);
        // Must follow the list and adapter setup above, because setListener calls initData, which
        // clears that list and notifies that adapter.
        setListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page analytics are paired: the same string resource starts the page here and ends it in
        // onPause.
        MobclickAgent.onPageStart(getString(R.string.FragmentPharmacy));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.FragmentPharmacy));
    }

    private void bindView(View view){
        edt_medName = view.findViewById(R.id.edt_medName);
        edt_dos = view.findViewById(R.id.edt_dos);

        tv_add = view.findViewById(R.id.tv_add);
        lsv_pharmacy = view.findViewById(R.id.lsv_pharmacy);
        // The empty view is shown while the adapter has no rows, for example before any plan is
        // loaded or added.
        lsv_pharmacy.setEmptyView(view.findViewById(R.id.emdpyView));

        btn_next = view.findViewById(R.id.btn_next);
    }

    private void initData(){
        lst_medcin.clear();
        long startTime = System.currentTimeMillis();
        // A fixed offset is subtracted from the current time, and the result is the cutoff handed
        // to loadAllValidEndDay.
        long endTime = startTime - 367807232L;
        List<BrzDbMedicinePlan> lst_temp = BrzDbMedicinePlan.loadAllValidEndDay(requireContext(), endTime);

        if (lst_temp!=null&&lst_temp.size()>=1) {
            for (int i=0; i<lst_temp.size(); i++) {
                // Each loaded plan is copied into a fresh object carrying only medName, dayCount
                // and the per-dose value, so the loaded records themselves are not put in the
                // list.
                BrzDbMedicinePlan brzDbMedicinePlan = new BrzDbMedicinePlan();
                brzDbMedicinePlan.medName = lst_temp.get(i).medName;
                brzDbMedicinePlan.dayCount = lst_temp.get(i).dayCount;
                brzDbMedicinePlan.setEveDos(lst_temp.get(i).getEveDos());
                lst_medcin.add(brzDbMedicinePlan);
            }
        }
        // Runs even when nothing was loaded, so the cleared list is redrawn as empty.
        newUserMedcinPlanAdapter.notifyDataSetChanged();
    }

    private void setListener(){
        initData();
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks trim, so whitespace-only input is rejected, but the untrimmed text
                // is what gets stored below.
                if (TextUtils.isEmpty(edt_medName.getText().toString().trim())){
                    ToastUtils.showToast(getContext(),"药品不能为空");
                    return;
                }
                if (TextUtils.isEmpty(edt_dos.getText().toString().trim())){
                    ToastUtils.showToast(getContext(),"用法不能为空");
                    return;
                }
                BrzDbMedicinePlan brzDbMedicinePlan = new BrzDbMedicinePlan();
                brzDbMedicinePlan.medName = edt_medName.getText().toString();
                // The dosage field's text goes into dayCount, the same field the next button
                // serializes for each entry.
                brzDbMedicinePlan.setDayCount(edt_dos.getText().toString());
                lst_medcin.add(brzDbMedicinePlan);
                newUserMedcinPlanAdapter.notifyDataSetChanged();
                // Both inputs are cleared so the next entry starts empty.
                edt_medName.setText("");
                edt_dos.setText("");
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The jump event is posted before the prescription string is built and before the
                // ConsultMsg is posted.
                EventBus.getDefault().post(new JumpEvent(2));

                StringBuilder stringBuilder = new StringBuilder();
                for (int i=0; i<lst_medcin.size(); i++) {
                    // Each entry becomes name&dayCount|. Entries A with 1 and B with 2 give
                    // A&1|B&2|, and an empty list gives an empty string.
                    stringBuilder.append(lst_medcin.get(i).medName+"&");
                    stringBuilder.append(lst_medcin.get(i).dayCount+"|");
                }
                //处方
                ConsultMsg consultMsg = ((NewPatientZiXunActivity)requireActivity()).getConsultMsg();
                // trim only strips surrounding whitespace, so the trailing | stays. The cast above
                // requires the host activity to be NewPatientZiXunActivity, or a
                // ClassCastException is thrown.
                consultMsg.pharmacy = stringBuilder.toString().trim();
                EventBus.getDefault().post(consultMsg);
            }
        });
        // All stored medicine rows are loaded at once on the calling thread to back the
        // autocomplete.
        List<DBMedcin> lst_medicine = DataSupport.findAll(DBMedcin.class);
        autoAdapter = new AutoAdapter(getContext(), lst_medicine);
        edt_medName.setAdapter(autoAdapter);
        // Suggestions appear after a single typed character.
        edt_medName.setThreshold(1);
        edt_medName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DBMedcin dbMedcin = autoAdapter.getItem(position);
                edt_medName.setText(dbMedcin.getMedName());
                // Picking a suggestion fills in its name and puts its suggested count in the
                // dosage field; string concatenation turns the number into text.
                edt_dos.setText(""+dbMedcin.sugCount);
            }
        });
    }
}
