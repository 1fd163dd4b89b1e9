/*
 * Moves download callbacks, which can be called from any thread, onto the main thread. Each on*
 * method packs its argument into a Bundle under a message key and posts a Message carrying a
 * matching what code to a Handler bound to the main looper. That Handler reads the argument back
 * and calls the matching abstract handle* method, so subclasses implement only the handle* methods
 * and they run on the UI thread. Messages posted this way are handled in the order they were sent.
 */
package com.cyrovik.downloader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyrovik.downloader.exception.DownloadException;

import java.io.Serializable;

public abstract class DownloadHandler implements DownloadCallback {
  /**
   * Bundle keys; handleMessage reads each what code's argument with the same key its on* method
   * wrote, so each pair must stay in step.
   */
  protected static final String MSG_DOWNLOAD_CANCELLED = "DownloadCancelled";
  protected static final String MSG_DOWNLOAD_CLEAR = "DownloadClear";
  protected static final String MSG_DOWNLOAD_ERROR = "DownloadError";
  protected static final String MSG_DOWNLOAD_FILE_FINISHED = "DownloadFileFinished";
  protected static final String MSG_DOWNLOAD_FILE_STARTED = "DownloadFileStarted";
  protected static final String MSG_DOWNLOAD_FINISHED = "DownloadFinished";
  protected static final String MSG_DOWNLOAD_PROGRESS = "DownloadProgress";
  protected static final String MSG_DOWNLOAD_STARTED = "DownloadStarted";

  /**
   * Codes that select the handle* call; each must differ from the others.
   */
  protected static final int WHAT_DOWNLOAD_CANCELLED = 1;
  protected static final int WHAT_DOWNLOAD_CLEAR = 6;
  protected static final int WHAT_DOWNLOAD_ERROR = 5;
  protected static final int WHAT_DOWNLOAD_FILE_FINISHED = 7;
  protected static final int WHAT_DOWNLOAD_FILE_STARTED = 2;
  protected static final int WHAT_DOWNLOAD_FINISHED = 4;
  protected static final int WHAT_DOWNLOAD_PROGRESS = 3;
  protected static final int WHAT_DOWNLOAD_STARTED = 0;

  /**
   * Bound to the main looper explicitly, so it works even when this object is built on a thread
   * without a looper.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      // A what code with no matching case is ignored.
      switch (msg.what) {
        case WHAT_DOWNLOAD_STARTED:
          handleStarted();
          break;
        case WHAT_DOWNLOAD_CANCELLED:
          handleCancelled();
          break;
        case WHAT_DOWNLOAD_CLEAR:
          handleClear();
          break;
        case WHAT_DOWNLOAD_ERROR:
          // The exception travels in the Bundle as a Serializable and is cast back on arrival.
          handleError((DownloadException)msg.getData().getSerializable(MSG_DOWNLOAD_ERROR));
          break;
        case WHAT_DOWNLOAD_FILE_FINISHED:
          handleDownloadFinished(msg.getData().getString(MSG_DOWNLOAD_FILE_FINISHED));
          break;
        case WHAT_DOWNLOAD_FILE_STARTED:
          handleDownloadStarted(msg.getData().getString(MSG_DOWNLOAD_FILE_STARTED));
          break;
        case WHAT_DOWNLOAD_FINISHED:
          // getBoolean and getInt return false and 0 when the key is missing.
          handleFinished(msg.getData().getBoolean(MSG_DOWNLOAD_FINISHED));
          break;
        case WHAT_DOWNLOAD_PROGRESS:
          handleProgress(msg.getData().getInt(MSG_DOWNLOAD_PROGRESS));
          break;
      }
    }
  };

  public abstract void handleCancelled();
  public abstract void handleClear();
  public abstract void handleDownloadFinished(String filename);
  public abstract void handleDownloadStarted(String filename);
  public abstract void handleError(DownloadException e);
  public abstract void handleFinished(boolean result);
  public abstract void handleProgress(int progress);
  public abstract void handleStarted();

  @Override
  public void onDownloadCancelled() {
    sendMessage(WHAT_DOWNLOAD_CANCELLED, MSG_DOWNLOAD_CANCELLED);
  }

  @Override
  public void onDownloadClear() {
    sendMessage(WHAT_DOWNLOAD_CLEAR, MSG_DOWNLOAD_CLEAR);
  }

  @Override
  public void onDownloadError(DownloadException e) {
    sendMessage(WHAT_DOWNLOAD_ERROR, MSG_DOWNLOAD_ERROR, e);
  }

  @Override
  public void onDownloadFileFinished(String filename) {
    sendMessage(WHAT_DOWNLOAD_FILE_FINISHED, MSG_DOWNLOAD_FILE_FINISHED, filename);
  }

  @Override
  public void onDownloadFileStarted(String filename) {
    sendMessage(WHAT_DOWNLOAD_FILE_STARTED, MSG_DOWNLOAD_FILE_STARTED, filename);
  }

  @Override
  public void onDownloadFinished(boolean result) {
    // Goes through the boolean overload, so handleFinished receives the same value.
    sendMessage(WHAT_DOWNLOAD_FINISHED, MSG_DOWNLOAD_FINISHED, result);
  }

  @Override
  public void onDownloadProgress(int progress) {
    sendMessage(WHAT_DOWNLOAD_PROGRESS, MSG_DOWNLOAD_PROGRESS, progress);
  }

  @Override
  public void onDownloadStarted() {
    sendMessage(WHAT_DOWNLOAD_STARTED, MSG_DOWNLOAD_STARTED);
  }

  /**
   * For events without data the key itself is stored as the value; no handler reads it back.
   */
  public void sendMessage(int what, String msg) {
    sendMessage(what, msg, msg);
  }

  /**
   * The Message comes from the Handler's pool through obtainMessage and is queued without delay.
   */
  public void sendMessage(int what, String msg, String data) {
    Bundle bundle = new Bundle();
    bundle.putString(msg, data);
    Message message = mHandler.obtainMessage();
    message.setData(bundle);
    message.what = what;
    mHandler.sendMessage(message);
  }

  public void sendMessage(int what, String msg, boolean data) {
    Bundle bundle = new Bundle();
    bundle.putBoolean(msg, data);
    Message message = mHandler.obtainMessage();
    message.setData(bundle);
    message.what = what;
    mHandler.sendMessage(message);
  }

  public void sendMessage(int what, String msg, int data) {
    Bundle bundle = new Bundle();
    bundle.putInt(msg, data);
    Message message = mHandler.obtainMessage();
    message.setData(bundle);
    message.what = what;
    mHandler.sendMessage(message);
  }

  /**
   * This overload carries the DownloadException for WHAT_DOWNLOAD_ERROR.
   */
  public void sendMessage(int what, String msg, Serializable data) {
    Bundle bundle = new Bundle();
    bundle.putSerializable(msg, data);
    Message message = mHandler.obtainMessage();
    message.setData(bundle);
    message.what = what;
    mHandler.sendMessage(message);
  }
}
