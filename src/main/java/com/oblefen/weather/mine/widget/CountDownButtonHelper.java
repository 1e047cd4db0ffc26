/*
 * Turns a TextView into a countdown button: start disables it and shows the remaining seconds, and
 * on finish or cancel it is re-enabled with its default text.
 */
package com.oblefen.weather.mine.widget;

import android.os.CountDownTimer;
import android.widget.TextView;

public class CountDownButtonHelper {

  private TextView tv;
  private String defaultString;

  public CountDownTimer getCountDownTimer() {
    return countDownTimer;
  }

  private CountDownTimer countDownTimer;

  public CountDownButtonHelper(final TextView tv, String defaultString, int
    secondsInFuture, int countDownInterval) {
    this.tv = tv;
    this.defaultString = defaultString;
    // Ticks every interval minus 10 ms, and onTick adds 15 ms before dividing, so values just
    // under a whole second round up: with interval 1, a tick at 58990 ms shows 59S.
    countDownTimer=    new CountDownTimer(secondsInFuture * 1000, countDownInterval * 1000 - 10) {
        @Override   public void onTick(long millisUntilFinished) {
          tv.setText((millisUntilFinished + 15) / 1000 + "S");
        }

        @Override public void onFinish() {
          tv.setEnabled(true);
          tv.setText(CountDownButtonHelper.this.defaultString);
          // The listener fires only on natural completion; cancel restores the view without
          // calling it.
          if (listener!=null)listener.finish();
        }
      };
  }

  public void start() {
    tv.setEnabled(false);
    countDownTimer.start();
  }
  public void cancel(){
    tv.setEnabled(true);
    tv.setText(CountDownButtonHelper.this.defaultString);
    if (countDownTimer!=null){
      countDownTimer.cancel();
    }
  }
  private OnFinishListener listener;

  public void setOnFinishListener(OnFinishListener listener) {
    this.listener = listener;
  }

  public interface OnFinishListener{
     void finish();
  }
}
