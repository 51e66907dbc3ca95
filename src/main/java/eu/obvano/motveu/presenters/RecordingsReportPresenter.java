/*
 * Turns a RecordingsReport into a row. createViewHolder inflates the report layout, and
 * bindViewHolder drives the circular progress view, writes the same value as a whole percent, and
 * labels remaining and total recording time in minutes.
 */
package eu.obvano.motveu.presenters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.umtelecom.play.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.obvano.motveu.model.RecordingsReport;
import eu.obvano.motveu.utils.ClickableViewHolder;
import eu.obvano.motveu.views.CircleProgressView;

import java.util.Locale;

public class RecordingsReportPresenter implements ItemPresenter<RecordingsReport> {

    /**
     * For example, label "Remaining" and 45 give "Remaining: 45 " followed by the localized
     * minutes abbreviation.
     */
    private String formatMinutesLabel(Context context, String label, int minutes) {
        return String.format(Locale.ENGLISH, "%s: %d %s",label, minutes,
                context.getString(R.string.label_minutes_abbreviated));
    }

    @Override
    public ClickableViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recordings_report, parent, false);
        return new ReportHolder(view);
    }

    @Override
    public void bindViewHolder(ClickableViewHolder viewHolder, RecordingsReport recordingsReport) {
        if (viewHolder instanceof ReportHolder) {
            ReportHolder holder = (ReportHolder)viewHolder;

            holder.progressView.setProgress(recordingsReport.getProgress());
            // The progress is read as a fraction and rounded to a whole percent, so 0.456 becomes
            // 46 and shows as "46%". The doubled percent sign prints one literal sign.
            holder.progress.setText(String.format(Locale.ENGLISH, "%d%%",
                    Math.round(recordingsReport.getProgress() * 100f)));
            // Labels and the abbreviation come from the row's own Context, so they follow its
            // resources.
            Context context = viewHolder.itemView.getContext();
            holder.timeRemaining.setText(formatMinutesLabel(context, context.getString(R.string.label_recordings_time_remaining), recordingsReport.getRemaining()));
            holder.timeTotal.setText(formatMinutesLabel(context, context.getString(R.string.label_recordings_time_total), recordingsReport.getTotal()));
        } else {
            // Any holder not made by this presenter's createViewHolder is rejected.
            throw new IllegalArgumentException("Unknown view holder: " + viewHolder);
        }
    }

    static class ReportHolder extends ClickableViewHolder {
        @BindView(R.id.progress_view) CircleProgressView progressView;
        @BindView(R.id.text_view_progress) TextView progress;
        @BindView(R.id.text_view_time_remaining) TextView timeRemaining;
        @BindView(R.id.text_view_time_total) TextView timeTotal;

        ReportHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
