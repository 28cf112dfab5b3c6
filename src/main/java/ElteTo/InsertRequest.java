/*
 * A Builder gathers an operation (INSERT by default), a columns-only flag and the column and value
 * lists, and build passes them to the private constructor, so requests are made only through the
 * builder. A request with the flag set carries just the column names; one without it carries the
 * values of a row for those columns.
 */
package ElteTo;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of an insert: the column names alone, or the values of a row under those columns.
 */
public class InsertRequest {

	public enum Operation {
		INSERT
	}

	private final Operation operation;
	private final boolean columnsOnly;
	private final List<String> columns;
	private final List<?> values;

	private InsertRequest(Builder b) {
		this.operation = b.operation;
		this.columnsOnly = b.columnsOnly;
		this.columns = b.columns;
		this.values = b.values;
	}

	public Operation getOperation() {
		return operation;
	}

	public boolean isColumnsOnly() {
		return columnsOnly;
	}

	public List<String> getColumns() {
		return columns;
	}

	public List<?> getValues() {
		return values;
	}

	public static class Builder {

		/**
		 * These defaults mean a builder used without setters gives an INSERT that is not
		 * columns-only, with empty lists.
		 */
		private Operation operation = Operation.INSERT;
		private boolean columnsOnly;
		private List<String> columns = new ArrayList<>();
		private List<?> values = new ArrayList<>();

		public static Builder create() {
			return new Builder();
		}

		public Builder setOperation(Operation operation) {
			this.operation = operation;
			return this;
		}

		public Builder setColumnsOnly(boolean columnsOnly) {
			this.columnsOnly = columnsOnly;
			return this;
		}

		public Builder setColumns(List<String> columns) {
			// The list is copied, so the caller's later changes to it do not reach the builder or
			// the request built from it.
			this.columns = new ArrayList<>(columns);
			return this;
		}

		public Builder setValues(List<?> values) {
			this.values = new ArrayList<>(values);
			return this;
		}

		public InsertRequest build() {
			return new InsertRequest(this);
		}
	}
}
