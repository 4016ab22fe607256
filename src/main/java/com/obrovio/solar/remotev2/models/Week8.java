/*
 * Holds a weekly schedule as seven Day8 objects, each with eight plain relay slots, two PWM slots
 * and two analog slots, all handled as Relay. A week can be built empty, with fresh days, from
 * seven given days, or by parsing newline-separated rows: each row becomes a Relay, and setRelay
 * stores it in the slot named by the row's type, day and slot index, after which the week is saved
 * through TinyDB. getRelay, getPWM and getAnalog read slots back by index. toString joins every
 * day's Bluetooth, PWM and analog text into three sections separated by '#'. The constructors,
 * getters and setters do not touch slots; toString, and any lookup or setRelay call that reaches a
 * slot, assume that day's field is non-null.
 */
package com.obrovio.solar.remotev2.models;

import android.content.Context;

public class Week8
{
  /**
   * Days are indexed 0 to 6 by field name. setRelay maps an incoming day index onto these fields
   * with a one-step shift, while getRelay, getPWM and getAnalog use the index they are given as
   * the field number directly.
   */
  private Day8 day0;
  private Day8 day1;
  private Day8 day2;
  private Day8 day3;
  private Day8 day4;
  private Day8 day5;
  private Day8 day6;

  /**
   * With false nothing is created and every day stays null, as with the no-argument constructor.
   * With true each day gets its own Day8(true) instance, so setting a slot on one day never
   * touches another day.
   */
  public Week8(boolean shouldPopulate)
  {
    if (shouldPopulate)
    {
      day0 = new Day8(true);
      day1 = new Day8(true);
      day2 = new Day8(true);
      day3 = new Day8(true);
      day4 = new Day8(true);
      day5 = new Day8(true);
      day6 = new Day8(true);
    }
  }

  /**
   * All seven days stay null, so toString throws NullPointerException. Any lookup or setRelay call
   * that reaches a slot also throws until that day has been set through its setter.
   */
  public Week8()
  {
  }

  /**
   * Each line of stringCombined is one comma-separated entry: type, day index, slot index, then
   * whatever Relay reads from the same row. Every line needs at least three fields, otherwise
   * parsing throws. The populated week is kept in this object's fields and saved through TinyDB.
   */
  public Week8(String stringCombined, Context context)
  {
    // setRelay dereferences the day fields directly, so this week is populated first and the
    // parsed data goes into it.
    this(true);
    // This single TinyDB instance is handed to the Relay built for every row and is also used for
    // the final putWeek8 call.
    TinyDB tinyDB = new TinyDB(context);

    //convert to array
    String[] lines = stringCombined.split("\n");

    // String.split drops trailing empty strings, so a final newline adds no row, but a blank line
    // in the middle yields a row with one empty field. Rows are applied in order, so if two rows
    // name the same type, day and slot, the later row's Relay is passed to the same setter last.
    // putWeek8 runs only after the whole loop finishes; a row that throws ends the constructor
    // before anything is saved.
    for (String line : lines)
    {
      // A row such as "R,3,5,..." gives values[0] "R", values[1] "3" and values[2] "5". Fields are
      // not trimmed, so a space around an index makes parseInt throw NumberFormatException.
      String[] values = line.split(",");
      String relayType = values[0];

      // The Relay is built from the whole row before any index is parsed. It is created even for a
      // row whose day or slot index later fails to parse or matches no slot.
      Relay relay = new Relay(values, tinyDB);

      //day and relay index
      int dayNumber = Integer.parseInt(values[1]);
      // Indexes outside the ranges that setRelay handles do not throw here; setRelay matches no
      // case for such a row and stores nothing.
      int relayNumber = Integer.parseInt(values[2]);
      // Worked example: the row "P,6,1" reaches setRelay with day 6 and slot 1. The shift turns
      // day 6 into 0, so the Relay lands in day0.setPwm2.
      setRelay(relay, dayNumber, relayNumber, relayType);
    }

    //SAVE PROCESSED WEEK8
    tinyDB.putWeek8(this);
  }

  /**
   * Stores the seven references as given, with no null check. A null day is accepted here, but
   * toString then throws, as does any lookup or setRelay call that reaches that day.
   */
  public Week8(Day8 day0, Day8 day1, Day8 day2, Day8 day3, Day8 day4, Day8 day5, Day8 day6)
  {
    this.day0 = day0;
    this.day1 = day1;
    this.day2 = day2;
    this.day3 = day3;
    this.day4 = day4;
    this.day5 = day5;
    this.day6 = day6;
  }

  @Override
  public String toString()
  {
    // The result is three sections joined by '#': the Bluetooth strings of days 0 to 6, then their
    // PWM strings, then their analog strings. Each day is passed its own field index as a text
    // label, "0" to "6". Any null day throws NullPointerException.
    return day0.toBluetoothString("0") + day1.toBluetoothString("1") + day2.toBluetoothString("2")
        + day3.toBluetoothString("3") + day4.toBluetoothString("4") + day5.toBluetoothString("5") +
        day6.toBluetoothString("6")
        + "#"
        + day0.toPwmString("0") + day1.toPwmString("1") + day2.toPwmString("2")
        + day3.toPwmString("3") + day4.toPwmString("4") + day5.toPwmString("5") +
        day6.toPwmString("6")
        + "#"
        + day0.toAnalogString("0") + day1.toAnalogString("1") + day2.toAnalogString("2")
        + day3.toAnalogString("3") + day4.toAnalogString("4") + day5.toAnalogString("5") +
        day6.toAnalogString("6");
  }

  /**
   * These accessors read and write the fields directly. getRelay, getPWM and getAnalog go through
   * the getters, while setRelay writes the fields itself.
   */
  public Day8 getDay0()
  {
    return day0;
  }

  public void setDay0(Day8 day0)
  {
    this.day0 = day0;
  }

  public Day8 getDay1()
  {
    return day1;
  }

  public void setDay1(Day8 day1)
  {
    this.day1 = day1;
  }

  public Day8 getDay2()
  {
    return day2;
  }

  public void setDay2(Day8 day2)
  {
    this.day2 = day2;
  }

  public Day8 getDay3()
  {
    return day3;
  }

  public void setDay3(Day8 day3)
  {
    this.day3 = day3;
  }

  public Day8 getDay4()
  {
    return day4;
  }

  public void setDay4(Day8 day4)
  {
    this.day4 = day4;
  }

  public Day8 getDay5()
  {
    return day5;
  }

  public void setDay5(Day8 day5)
  {
    this.day5 = day5;
  }

  public Day8 getDay6()
  {
    return day6;
  }

  public void setDay6(Day8 day6)
  {
    this.day6 = day6;
  }

  /*          RELAY*/
  public Relay getRelay(int day, int relayNumber)
  {
    // Selects the day field by index with no shift, so getRelay(0, 0) reads day0, which setRelay
    // fills from incoming day 6. The inner switches have no default and no break, so an unmatched
    // slot falls into the next day's case. That case fails the same test, and control ends at the
    // default, returning null. Example: getRelay(2, 9) misses in case 2, falls through cases 3 to
    // 6 and returns null without reading any day. A day outside 0 to 6 also returns null.
    switch (day)
    {
      case 0:
        switch (relayNumber)
        {
          // Slot indexes are zero-based while the Day8 accessors are numbered from 1: slot 0 reads
          // getRelay1 and slot 7 reads getRelay8.
          case 0:
            return getDay0().getRelay1();
          case 1:
            return getDay0().getRelay2();
          case 2:
            return getDay0().getRelay3();
          case 3:
            return getDay0().getRelay4();
          case 4:
            return getDay0().getRelay5();
          case 5:
            return getDay0().getRelay6();
          case 6:
            return getDay0().getRelay7();
          case 7:
            return getDay0().getRelay8();
        }
      case 1:
        switch (relayNumber)
        {
          case 0:
            return getDay1().getRelay1();
          case 1:
            return getDay1().getRelay2();
          case 2:
            return getDay1().getRelay3();
          case 3:
            return getDay1().getRelay4();
          case 4:
            return getDay1().getRelay5();
          case 5:
            return getDay1().getRelay6();
          case 6:
            return getDay1().getRelay7();
          case 7:
            return getDay1().getRelay8();
        }
      case 2:
        switch (relayNumber)
        {
          case 0:
            return getDay2().getRelay1();
          case 1:
            return getDay2().getRelay2();
          case 2:
            return getDay2().getRelay3();
          case 3:
            return getDay2().getRelay4();
          case 4:
            return getDay2().getRelay5();
          case 5:
            return getDay2().getRelay6();
          case 6:
            return getDay2().getRelay7();
          case 7:
            return getDay2().getRelay8();
        }
      case 3:
        switch (relayNumber)
        {
          case 0:
            return getDay3().getRelay1();
          case 1:
            return getDay3().getRelay2();
          case 2:
            return getDay3().getRelay3();
          case 3:
            return getDay3().getRelay4();
          case 4:
            return getDay3().getRelay5();
          case 5:
            return getDay3().getRelay6();
          case 6:
            return getDay3().getRelay7();
          case 7:
            return getDay3().getRelay8();
        }
      case 4:
        switch (relayNumber)
        {
          case 0:
            return getDay4().getRelay1();
          case 1:
            return getDay4().getRelay2();
          case 2:
            return getDay4().getRelay3();
          case 3:
            return getDay4().getRelay4();
          case 4:
            return getDay4().getRelay5();
          case 5:
            return getDay4().getRelay6();
          case 6:
            return getDay4().getRelay7();
          case 7:
            return getDay4().getRelay8();
        }
      case 5:
        switch (relayNumber)
        {
          case 0:
            return getDay5().getRelay1();
          case 1:
            return getDay5().getRelay2();
          case 2:
            return getDay5().getRelay3();
          case 3:
            return getDay5().getRelay4();
          case 4:
            return getDay5().getRelay5();
          case 5:
            return getDay5().getRelay6();
          case 6:
            return getDay5().getRelay7();
          case 7:
            return getDay5().getRelay8();
        }
      case 6:
        switch (relayNumber)
        {
          case 0:
            return getDay6().getRelay1();
          case 1:
            return getDay6().getRelay2();
          case 2:
            return getDay6().getRelay3();
          case 3:
            return getDay6().getRelay4();
          case 4:
            return getDay6().getRelay5();
          case 5:
            return getDay6().getRelay6();
          case 6:
            return getDay6().getRelay7();
          case 7:
            return getDay6().getRelay8();
        }
      default:
        return null;
    }
  }

  /*          PWM*/
  public Relay getPWM(int day, int relayNumber)
  {
    // The result is a Relay taken from a day's PWM slots; only slot 0 (getPwm1) and slot 1
    // (getPwm2) exist. As in getRelay, the day index picks the field directly with no shift. Any
    // other slot, or a day outside 0 to 6, ends at the default and returns null.
    switch (day)
    {
      case 0:
        switch (relayNumber)
        {
          case 0:
            return getDay0().getPwm1();
          case 1:
            return getDay0().getPwm2();
        }
      case 1:
        // Days 1 to 6 use if/else instead of an inner switch, but they behave the same. A slot
        // other than 0 or 1 leaves the if without returning and falls through the following cases
        // to the default.
        if (relayNumber == 0)
        {
          return getDay1().getPwm1();
        }
        else if (relayNumber == 1)
        {
          return getDay1().getPwm2();
        }
      case 2:
        if (relayNumber == 0)
        {
          return getDay2().getPwm1();
        }
        else if (relayNumber == 1)
        {
          return getDay2().getPwm2();
        }
      case 3:
        if (relayNumber == 0)
        {
          return getDay3().getPwm1();
        }
        else if (relayNumber == 1)
        {
          return getDay3().getPwm2();
        }
      case 4:
        if (relayNumber == 0)
        {
          return getDay4().getPwm1();
        }
        else if (relayNumber == 1)
        {
          return getDay4().getPwm2();
        }
      case 5:
        if (relayNumber == 0)
        {
          return getDay5().getPwm1();
        }
        else if (relayNumber == 1)
        {
          return getDay5().getPwm2();
        }
      case 6:
        if (relayNumber == 0)
        {
          return getDay6().getPwm1();
        }
        else if (relayNumber == 1)
        {
          return getDay6().getPwm2();
        }
      default:
        return null;
    }
  }

  /*          ANALOG*/
  public Relay getAnalog(int day, int relayNumber)
  {
    // Works exactly like getPWM but reads getAnalog1 for slot 0 and getAnalog2 for slot 1. Any
    // other slot, or a day outside 0 to 6, falls through to the default and returns null.
    switch (day)
    {
      case 0:
        switch (relayNumber)
        {
          case 0:
            return getDay0().getAnalog1();
          case 1:
            return getDay0().getAnalog2();
        }
      case 1:
        if (relayNumber == 0)
        {
          return getDay1().getAnalog1();
        }
        else if (relayNumber == 1)
        {
          return getDay1().getAnalog2();
        }
      case 2:
        if (relayNumber == 0)
        {
          return getDay2().getAnalog1();
        }
        else if (relayNumber == 1)
        {
          return getDay2().getAnalog2();
        }
      case 3:
        if (relayNumber == 0)
        {
          return getDay3().getAnalog1();
        }
        else if (relayNumber == 1)
        {
          return getDay3().getAnalog2();
        }
      case 4:
        if (relayNumber == 0)
        {
          return getDay4().getAnalog1();
        }
        else if (relayNumber == 1)
        {
          return getDay4().getAnalog2();
        }
      case 5:
        if (relayNumber == 0)
        {
          return getDay5().getAnalog1();
        }
        else if (relayNumber == 1)
        {
          return getDay5().getAnalog2();
        }
      case 6:
        if (relayNumber == 0)
        {
          return getDay6().getAnalog1();
        }
        else if (relayNumber == 1)
        {
          return getDay6().getAnalog2();
        }
      default:
        return null;
    }
  }

  /**
   * relayType picks the slot family: "R" for the eight plain relays, "P" for the two PWM slots and
   * "A" for the two analog slots. The switch on a String throws NullPointerException if relayType
   * is null, and any other type string stores nothing. A slot index with no match is also ignored
   * without error. The matching day field must be non-null, or the setter call throws.
   */
  public void setRelay(Relay relay, int dayInt, int relayNumber, String relayType)
  {
    //shift the incoming day index by one, 6 wraps around to 0
    if (dayInt < 6)
    {
      // Worked example: incoming 0 becomes 1, 3 becomes 4, 5 becomes 6. Any value of 6 or more,
      // such as 6 or 9, becomes 0. A negative value is only incremented: -1 becomes 0 and reaches
      // day0, but -3 becomes -2, which matches no day case, so nothing is stored.
      dayInt = dayInt + 1;
    }
    else
    {
      dayInt = 0;
    }

    //RELAY
    switch (relayType)
    {
      //NORMAL RELAYS
      case "R":
        // Slots 0 to 7 map to setRelay1 to setRelay8 on the shifted day. After a match, each inner
        // break leaves only the inner switch, and the break after it leaves the day switch.
        switch (dayInt)
        {
          case 0:
            switch (relayNumber)
            {
              case 0:
                day0.setRelay1(relay);
                break;
              case 1:
                day0.setRelay2(relay);
                break;
              case 2:
                day0.setRelay3(relay);
                break;
              case 3:
                day0.setRelay4(relay);
                break;
              case 4:
                day0.setRelay5(relay);
                break;
              case 5:
                day0.setRelay6(relay);
                break;
              case 6:
                day0.setRelay7(relay);
                break;
              case 7:
                day0.setRelay8(relay);
                break;
            }
            break;
          case 1:
            switch (relayNumber)
            {
              case 0:
                day1.setRelay1(relay);
                break;
              case 1:
                day1.setRelay2(relay);
                break;
              case 2:
                day1.setRelay3(relay);
                break;
              case 3:
                day1.setRelay4(relay);
                break;
              case 4:
                day1.setRelay5(relay);
                break;
              case 5:
                day1.setRelay6(relay);
                break;
              case 6:
                day1.setRelay7(relay);
                break;
              case 7:
                day1.setRelay8(relay);
                break;
            }
            break;
          case 2:
            switch (relayNumber)
            {
              case 0:
                day2.setRelay1(relay);
                break;
              case 1:
                day2.setRelay2(relay);
                break;
              case 2:
                day2.setRelay3(relay);
                break;
              case 3:
                day2.setRelay4(relay);
                break;
              case 4:
                day2.setRelay5(relay);
                break;
              case 5:
                day2.setRelay6(relay);
                break;
              case 6:
                day2.setRelay7(relay);
                break;
              case 7:
                day2.setRelay8(relay);
                break;
            }
            break;
          case 3:
            switch (relayNumber)
            {
              case 0:
                day3.setRelay1(relay);
                break;
              case 1:
                day3.setRelay2(relay);
                break;
              case 2:
                day3.setRelay3(relay);
                break;
              case 3:
                day3.setRelay4(relay);
                break;
              case 4:
                day3.setRelay5(relay);
                break;
              case 5:
                day3.setRelay6(relay);
                break;
              case 6:
                day3.setRelay7(relay);
                break;
              case 7:
                day3.setRelay8(relay);
                break;
            }
            break;
          case 4:
            switch (relayNumber)
            {
              case 0:
                day4.setRelay1(relay);
                break;
              case 1:
                day4.setRelay2(relay);
                break;
              case 2:
                day4.setRelay3(relay);
                break;
              case 3:
                day4.setRelay4(relay);
                break;
              case 4:
                day4.setRelay5(relay);
                break;
              case 5:
                day4.setRelay6(relay);
                break;
              case 6:
                day4.setRelay7(relay);
                break;
              case 7:
                day4.setRelay8(relay);
                break;
            }
            break;
          case 5:
            switch (relayNumber)
            {
              case 0:
                day5.setRelay1(relay);
                break;
              case 1:
                day5.setRelay2(relay);
                break;
              case 2:
                day5.setRelay3(relay);
                break;
              case 3:
                day5.setRelay4(relay);
                break;
              case 4:
                day5.setRelay5(relay);
                break;
              case 5:
                day5.setRelay6(relay);
                break;
              case 6:
                day5.setRelay7(relay);
                break;
              case 7:
                day5.setRelay8(relay);
                break;
            }
            break;
          case 6:
            switch (relayNumber)
            {
              case 0:
                day6.setRelay1(relay);
                break;
              case 1:
                day6.setRelay2(relay);
                break;
              case 2:
                day6.setRelay3(relay);
                break;
              case 3:
                day6.setRelay4(relay);
                break;
              case 4:
                day6.setRelay5(relay);
                break;
              case 5:
                day6.setRelay6(relay);
                break;
              case 6:
                day6.setRelay7(relay);
                break;
              case 7:
                day6.setRelay8(relay);
                break;
            }
            break;
        }
        break;

      //PWM RELAYS
      case "P":
        // Only slots 0 and 1 are stored, through setPwm1 and setPwm2. Any other slot passes both
        // tests and falls to the break with no change.
        switch (dayInt)
        {
          case 0:
            if (relayNumber == 0)
            {
              day0.setPwm1(relay);
            }
            else if (relayNumber == 1)
            {
              day0.setPwm2(relay);
            }
            break;
          case 1:
            if (relayNumber == 0)
            {
              day1.setPwm1(relay);
            }
            else if (relayNumber == 1)
            {
              day1.setPwm2(relay);
            }
            break;
          case 2:
            if (relayNumber == 0)
            {
              day2.setPwm1(relay);
            }
            else if (relayNumber == 1)
            {
              day2.setPwm2(relay);
            }
            break;
          case 3:
            if (relayNumber == 0)
            {
              day3.setPwm1(relay);
            }
            else if (relayNumber == 1)
            {
              day3.setPwm2(relay);
            }
            break;
          case 4:
            if (relayNumber == 0)
            {
              day4.setPwm1(relay);
            }
            else if (relayNumber == 1)
            {
              day4.setPwm2(relay);
            }
            break;
          case 5:
            if (relayNumber == 0)
            {
              day5.setPwm1(relay);
            }
            else if (relayNumber == 1)
            {
              day5.setPwm2(relay);
            }
            break;
          case 6:
            if (relayNumber == 0)
            {
              day6.setPwm1(relay);
            }
            else if (relayNumber == 1)
            {
              day6.setPwm2(relay);
            }
            break;
        }
        break;

      //ANALOG RELAYS
      case "A":
        // Mirrors the PWM branch: slot 0 goes to setAnalog1 and slot 1 to setAnalog2 on the
        // shifted day, and any other slot changes nothing.
        switch (dayInt)
        {
          case 0:
            if (relayNumber == 0)
            {
              day0.setAnalog1(relay);
            }
            else if (relayNumber == 1)
            {
              day0.setAnalog2(relay);
            }
            break;
          case 1:
            if (relayNumber == 0)
            {
              day1.setAnalog1(relay);
            }
            else if (relayNumber == 1)
            {
              day1.setAnalog2(relay);
            }
            break;
          case 2:
            if (relayNumber == 0)
            {
              day2.setAnalog1(relay);
            }
            else if (relayNumber == 1)
            {
              day2.setAnalog2(relay);
            }
            break;
          case 3:
            if (relayNumber == 0)
            {
              day3.setAnalog1(relay);
            }
            else if (relayNumber == 1)
            {
              day3.setAnalog2(relay);
            }
            break;
          case 4:
            if (relayNumber == 0)
            {
              day4.setAnalog1(relay);
            }
            else if (relayNumber == 1)
            {
              day4.setAnalog2(relay);
            }
            break;
          case 5:
            if (relayNumber == 0)
            {
              day5.setAnalog1(relay);
            }
            else if (relayNumber == 1)
            {
              day5.setAnalog2(relay);
            }
            break;
          case 6:
            if (relayNumber == 0)
            {
              day6.setAnalog1(relay);
            }
            else if (relayNumber == 1)
            {
              day6.setAnalog2(relay);
            }
            break;
        }
        break;
    }
  }
}
