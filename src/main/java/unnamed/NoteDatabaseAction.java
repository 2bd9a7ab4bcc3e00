/*
 * Function object that runs one SQL statement on the SQLiteConnection passed as its input,
 * choosing the statement by kind. The argument field is always bound as parameter 1 and noteId as
 * parameter 2. The count query returns an int, the deletes return the changed-row count, and the
 * updates return Unit. Every statement is closed in a finally block, so it is released even when
 * binding or stepping throws.
 */
package unnamed;
import kotlin.jvm.functions.Function1;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.Unit;

public final class NoteDatabaseAction implements Function1 {
  /**
   * Values 0 to 5 select specific statements, and any other value runs the sublinks delete.
   */
  public final int kind;

  public final String argument;
  public final String noteId;

  public NoteDatabaseAction(int kind, String argument, String noteId) {
    this.kind = kind;
    this.argument = argument;
    this.noteId = noteId;
  }

  @Override
  public final Object invoke(Object input) {
    int kind = this.kind;
    var unit = Unit.INSTANCE;
    String noteId = this.noteId;
    String argument = this.argument;
    SQLiteConnection connection = (SQLiteConnection) input;
    switch (kind) {
      case 0:
        // считает записи коллекции с данной заметкой
        SQLiteStatement statement = connection.prepare(
          "SELECT COUNT(*) FROM collection " +
          "WHERE collectionId = ? AND noteId = ?");
        try {
          statement.bindText(1, argument);
          statement.bindText(2, noteId);
          // A row is expected from COUNT(*). The long is narrowed to int, and 0 is returned if
          // step yields no row.
          return statement.step() ? (int) statement.getLong(0) : 0;
        } finally {
          statement.close();
        }
      case 1:
        statement = connection.prepare(
          "DELETE FROM collection " +
          "WHERE collectionId = ? AND noteId = ?");
        try {
          statement.bindText(1, argument);
          statement.bindText(2, noteId);
          statement.step();
          // Read only after step so that it covers this delete.
          return SQLiteConnectionUtil.getTotalChangedRows(connection);
        } finally {
          statement.close();
        }
      case 2:
        statement = connection.prepare(
          "DELETE FROM innerlinks " +
          "WHERE noteId = ? AND linkId = ?");
        try {
          // In this statement, argument is matched against the noteId column and the noteId field
          // against linkId.
          statement.bindText(1, argument);
          statement.bindText(2, noteId);
          statement.step();
          return SQLiteConnectionUtil.getTotalChangedRows(connection);
        } finally {
          statement.close();
        }
      case 3:
        // fun обновляет имя заметки
        statement = connection.prepare(
          "UPDATE note SET title = ? " +
          "WHERE noteId = ?");
        try {
          // For the update cases, argument is the new column value and noteId selects the row to
          // change.
          statement.bindText(1, argument);
          statement.bindText(2, noteId);
          statement.step();
          return unit;
        } finally {
          statement.close();
        }
      case 4:
        // fun обновляет тип элемента
        statement = connection.prepare(
          "UPDATE note SET noteType = ? " +
          "WHERE noteId = ?");
        try {
          statement.bindText(1, argument);
          statement.bindText(2, noteId);
          statement.step();
          return unit;
        } finally {
          statement.close();
        }
      case 5:
        // fun изменяет favoriteId заметки
        statement = connection.prepare(
          "UPDATE note SET favoriteId = ? " +
          "WHERE noteId = ?");
        try {
          statement.bindText(1, argument);
          statement.bindText(2, noteId);
          statement.step();
          return unit;
        } finally {
          statement.close();
        }
      // Same parameter order as the innerlinks delete: argument matches the noteId column and the
      // noteId field matches linkId.
      default:
        // удаляет дочернюю ссылку (sublinks)
        statement = connection.prepare(
          "DELETE FROM sublinks " +
          "WHERE noteId = ? AND linkId = ?");
        try {
          statement.bindText(1, argument);
          statement.bindText(2, noteId);
          statement.step();
          return SQLiteConnectionUtil.getTotalChangedRows(connection);
        } finally {
          statement.close();
        }
    }
  }
}
