/*
 * Shows the cancellation rules of one fare class in a RecyclerView, one row per rule. Every row
 * reads from the first element of the given list: its class code fills each row's class title, and
 * its class entries supply the rule value and rule title for the row's position. The list must
 * hold at least one element, because both binding and item counting call get(0).
 */
package ir.Branerex.App.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.flight.object.CancellationRulesFlight;
import ir.Branerex.App.flight.object.CancellationRulesFlightList;

import java.util.ArrayList;
import java.util.List;

public class CancellationRulesAdapter extends RecyclerView.Adapter<CancellationRulesAdapter.RuleViewHolder> {

    /**
     * The constructor replaces this with the caller's list, and only element 0 of it is ever read.
     */
    ArrayList<CancellationRulesFlight> rules = new ArrayList<>();


    public CancellationRulesAdapter(ArrayList<CancellationRulesFlight> rules) {
        this.rules = rules;
    }

    @Override
    public RuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_flight_list_cancelation_details_recycler_content, parent, false);
        return new RuleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RuleViewHolder holder, int position) {

        // The position is not used to pick this rule set; the same first element backs every row,
        // and the position only selects an entry from its class list.
        CancellationRulesFlight rulesFlight = rules.get(0);

        List<CancellationRulesFlightList> classList = rules.get(0).getClasses();

        holder.classTitleText.setText(rulesFlight.getClassCode());
        holder.ruleValueText.setText(classList.get(position).getRuleValue());

        // A title stored as the literal text "null" is shown as the local-rules note string
        // instead.
        if (classList.get(position).getRuleTitle().equals("null")) {
            holder.ruleTitleText.setText(R.string.flight_local_rules_note);
        } else {
            holder.ruleTitleText.setText(classList.get(position).getRuleTitle());
        }

    }

    @Override
    public int getItemCount() {
        return rules.get(0).getClasses().size();
    }

    public class RuleViewHolder extends RecyclerView.ViewHolder {
        private TextView classTitleText;
        private TextView ruleValueText;
        private TextView ruleTitleText;

        public RuleViewHolder(View itemView) {
            super(itemView);

            classTitleText = (TextView) itemView.findViewById(R.id.activity_flight_list_recycler_class_title);
            ruleValueText = (TextView) itemView.findViewById(R.id.activity_flight_list_recycler_rule_value);
            ruleTitleText = (TextView) itemView.findViewById(R.id.activity_flight_list_recycler_rule_title);
        }
    }
}
