/*
 * Fills a ReportHolder's four view fields by finding each by id in the root view and casting it to
 * its type, including the custom circular progress view. Unbind changes nothing.
 */
package eu.obvano.motveu.presenters;

import android.view.View;
import android.widget.TextView;

import br.umtelecom.play.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.obvano.motveu.views.CircleProgressView;

public class RecordingsReportPresenter$ReportHolder_ViewBinding implements Unbinder {
  public RecordingsReportPresenter$ReportHolder_ViewBinding(
      RecordingsReportPresenter.ReportHolder target, View source) {
    target.progressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'progressView'", CircleProgressView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.text_view_progress, "field 'progress'", TextView.class);
    target.timeRemaining = Utils.findRequiredViewAsType(source, R.id.text_view_time_remaining, "field 'timeRemaining'", TextView.class);
    target.timeTotal = Utils.findRequiredViewAsType(source, R.id.text_view_time_total, "field 'timeTotal'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
