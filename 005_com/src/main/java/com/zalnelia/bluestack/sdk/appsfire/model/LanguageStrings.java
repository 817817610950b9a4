/*
 * Holds three texts for yes, no and download-now, set once in the constructor and exposed only
 * through getters; toString prints them under labels that differ from the field names.
 */
package com.zalnelia.bluestack.sdk.appsfire.model;

public class LanguageStrings {
  private String yesString;
  private String noString;
  private String downloadNowString;

  public LanguageStrings(String yesString, String noString, String downloadNowString) {
    this.yesString = yesString;
    this.noString = noString;
    this.downloadNowString = downloadNowString;
  }

  public String getDownloadNowString() {
    return downloadNowString;
  }

  public String getNoString() {
    return noString;
  }

  public String getYesString() {
    return yesString;
  }

  @Override
  public String toString() {
    return "AFLangue{"
        + "mYesString='" + yesString + '\''
        + ", mNoString='" + noString + '\''
        + ", mDownloadNow='" + downloadNowString + '\''
        + '}';
  }
}
