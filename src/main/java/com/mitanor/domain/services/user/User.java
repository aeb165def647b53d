/*
 * Plain holder of a user's id and cell phone; only the cell phone can be read back.
 */
package com.mitanor.domain.services.user;

public class User {
  private String mUserId;
  private String mCellPhone;

  public void setUserId(String userId) {
    mUserId = userId;
  }

  public void setCellPhone(String cellPhone) {
    mCellPhone = cellPhone;
  }

  public String getCellPhone() {
    return mCellPhone;
  }
}
