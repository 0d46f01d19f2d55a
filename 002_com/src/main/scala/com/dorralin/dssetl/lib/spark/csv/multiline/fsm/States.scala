/*
 * Tracks whether a byte position lies inside a quoted CSV field, so that separators inside quotes
 * do not end a record. Each StateEvaluate object tests one byte against the FSM settings and, on a
 * match, passes the byte and its position to the matching handler of the current state, which
 * returns the next state. Ending a record stores the separator position in the FSM, which
 * EndRecord reads to merge adjacent separator bytes.
 */
package com.dorralin.dssetl.lib.spark.csv.multiline.fsm

import com.dorralin.dssetl.lib.spark.csv.multiline.Position

private[fsm] abstract class FSMState {
  def name: String
  def onFieldQuote(machine: FSM, sym: Byte, pos: Long): FSMState
  def onQuoteEscape(machine: FSM, sym: Byte, pos: Long): FSMState
  def onRecSep(machine: FSM, sym: Byte, pos: Long): FSMState
}

private[fsm] case object InRecord extends FSMState {
  override def name: String = "InRecord"
  override def onFieldQuote(machine: FSM, sym: Byte, pos: Long): FSMState = InQuotedField
  /**
   * An escape byte outside quotes is ignored.
   */
  override def onQuoteEscape(machine: FSM, sym: Byte, pos: Long): FSMState = this
  override def onRecSep(machine: FSM, sym: Byte, pos: Long): FSMState = {
    // Stored so EndRecord can tell whether the next separator byte continues this newline.
    machine.setLastSeenEnd(pos)
    EndRecord
  }
}

private[fsm] case object InQuoteEscape extends FSMState {
  override def name: String = "InQuoteEscape"
  override def onFieldQuote(machine: FSM, sym: Byte, pos: Long): FSMState = InQuotedField
  override def onQuoteEscape(machine: FSM, sym: Byte, pos: Long): FSMState = InQuotedField
  /**
   * The byte after an escape is always taken literally, so an escaped quote does not close the
   * field.
   */
  override def onRecSep(machine: FSM, sym: Byte, pos: Long): FSMState = InQuotedField
}

private[fsm] case object InQuotedField extends FSMState {
  override def name: String = "InQuotedField"
  override def onFieldQuote(machine: FSM, sym: Byte, pos: Long): FSMState = InRecord
  override def onQuoteEscape(machine: FSM, sym: Byte, pos: Long): FSMState = InQuoteEscape
  /**
   * Separators inside quotes stay in the field, which lets a record span lines.
   */
  override def onRecSep(machine: FSM, sym: Byte, pos: Long): FSMState = this
}

private[fsm] case object EndRecord extends FSMState {
  override def name: String = "EndRecord"
  override def onFieldQuote(machine: FSM, sym: Byte, pos: Long): FSMState = InRecord.onFieldQuote(machine, sym, pos)
  override def onQuoteEscape(machine: FSM, sym: Byte, pos: Long): FSMState = InRecord.onQuoteEscape(machine, sym, pos)

  // A separator directly after the previous one belongs to the same (multi-byte) newline
  private def endsNewRecord(machine: FSM, pos: Long): Boolean = {
    // Example: \r at 10 then \n at 11 gives 1, so no new record; a separator at 15 gives 4 and
    // ends one.
    pos - machine.getLastSeenEnd > 1
  }

  override def onRecSep(machine: FSM, sym: Byte, pos: Long): FSMState = {
    if (endsNewRecord(machine, pos)) {
      InRecord.onRecSep(machine, sym, pos)
    } else {
      machine.setLastSeenEnd(pos)
      this
    }
  }
}

private[fsm] object QuoteCheck extends StateEvaluate {
  override def check(machine: FSM, state: FSMState, sym: Byte): Boolean = sym == machine.settings.fieldQuote
  override def process(machine: FSM, state: FSMState, sym: Byte, pos: Position): FSMState = state.onFieldQuote(machine, sym, pos)
}

private[fsm] object QuoteEscapeCheck extends StateEvaluate {
  /**
   * Escape events fire only when the machine reports isCustom.
   */
  override def check(machine: FSM, state: FSMState, sym: Byte): Boolean = sym == machine.settings.escape && machine.isCustom
  override def process(machine: FSM, state: FSMState, sym: Byte, pos: Position): FSMState = state.onQuoteEscape(machine, sym, pos)
}

private[fsm] object RecSepCheck extends StateEvaluate {
  /**
   * Any single separator byte matches, so each byte of \r\n fires its own event.
   */
  override def check(machine: FSM, state: FSMState, sym: Byte): Boolean = machine.settings.recSeparator.contains(sym)
  override def process(machine: FSM, state: FSMState, sym: Byte, pos: Position): FSMState = state.onRecSep(machine, sym, pos)
}

private[fsm] trait StateEvaluate extends Serializable {
  def check(machine: FSM, state: FSMState, sym: Byte): Boolean
  def process(machine: FSM, state: FSMState, sym: Byte, pos: Position): FSMState
}
