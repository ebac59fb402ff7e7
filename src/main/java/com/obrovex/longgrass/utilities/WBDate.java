/*
 * Holds a year, month and day and renders them as a year-month-day string for SQL queries.
 */
package com.obrovex.longgrass.utilities;

import com.obrovex.longgrass.WBDateQuery;

public class WBDate implements WBDateQuery
{
  private int mYear;
  private int mMonth;
  private int mDay;
  
  public int get_year()
  {
    return mYear;
  }
  public void set_year(int mYear)
  {
    this.mYear = mYear;
  }
  public int get_month()
  {
    return mMonth;
  }
  public void set_month(int mMonth)
  {
    this.mMonth = mMonth;
  }
  public int get_day()
  {
    return mDay;
  }
  public void set_day(int mDay)
  {
    this.mDay = mDay;
  }
  
  @Override
  public String getDateSQLView()
  {
    // Month and day are zero-padded to two digits, so 3 and 9 become 03 and 09; the year is
    // written without padding.
    return Integer.toString(mYear) + "-" + String.format("%02d", mMonth) + "-" + String.format("%02d", mDay);
  }
  
}
