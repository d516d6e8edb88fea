/*
 * MDOMatrix holds a rows-by-cols matrix as stored entries, each keyed by its flattened row-major
 * position row*cols + col, with the values in a parallel array. Both arrays are read from a shared
 * offset. The coo, csr, csc, dense, full, ones and identity factories turn their input into that
 * flattened form, and all but coo(rows, cols, indices, data) pass through it. toString prints a
 * sampled view: a grid when nzs equals rows*cols, otherwise a list of (row, col) = value lines.
 */
package com.alibaba.damo.mindopt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MDOMatrix {
	int rows;
	int cols;
	int nzs;
	/**
	 * Added to every argument of index(int) and data(int), so entry k is read at indices[offset +
	 * k] and data[offset + k].
	 */
	int offset;
	int[] indices;
	double[] data;
	
	MDOMatrix(int rows, int cols, int nzs, int offset, int[] indices, double[] data) {
		this.rows = rows;
		this.cols = cols;
		this.nzs = nzs;
		this.offset = offset;
		this.indices = indices;
		this.data = data;
	}
	
	public int rows() {
		return rows;
	}
	
	public int cols() {
		return cols;
	}
	
	public int nzs() {
		return nzs;
	}
	
	/**
	 * Returns the flattened position of stored entry k. In a 3-by-4 matrix, position 6 is row 1,
	 * column 2.
	 */
	public int index(int index) {
		return indices[offset + index];
	}
	
	public double data(int index) {
		return data[offset + index];
	}
	
	public static MDOMatrix coo(int rows, int cols, int[] indices, double[] data) {
		return new MDOMatrix(rows, cols, indices.length, 0, indices, data);
	}
	
	/**
	 * Pairs row[i], col[i] and val[i] by position. In a 3-column matrix, row 2, column 1 becomes
	 * 7.
	 */
	public static MDOMatrix coo(int rows, int cols, int[] row, int[] col, double[] val) {
		int[] indices = new int[row.length];
		for(int i = 0; i < indices.length; i++) {
			indices[i] = row[i]*cols + col[i];
		}
		return coo(rows, cols, indices, val);
	}
	
	/**
	 * The loop runs over rows_ptr.length, not rows. The last row ends at cols_ind.length, so
	 * rows_ptr needs no closing entry. With rows_ptr {0,2}, cols_ind {0,3,1} and cols 4, row 0
	 * gives 0 and 3, and row 1 gives 5.
	 */
	public static MDOMatrix csr(int rows, int cols, int[] rows_ptr, int[] cols_ind, double[] val) {
		int[] indices = new int[cols_ind.length];
		for (int row = 0; row < rows_ptr.length; row++) {
			int row_end = row == rows_ptr.length-1 ? cols_ind.length : rows_ptr[row+1];
			for (int col_ptr = rows_ptr[row]; col_ptr < row_end; col_ptr++) {
				int col = cols_ind[col_ptr];
				indices[col_ptr] = row*cols + col;
			}
		}
		return coo(rows, cols, indices, val);
	}
	
	/**
	 * Each position is written at its slot in rows_ind, so entries keep column order. The last
	 * column ends at rows_ind.length.
	 */
	public static MDOMatrix csc(int rows, int cols, int[] cols_ptr, int[] rows_ind, double[] val) {
		int[] indices = new int[rows_ind.length];
		for(int col = 0; col < cols_ptr.length; col++) {
			int col_end = col == cols_ptr.length-1 ? rows_ind.length : cols_ptr[col+1];
			for (int row_ptr = cols_ptr[col]; row_ptr < col_end; row_ptr++) {
				int row = rows_ind[row_ptr];
				indices[row_ptr] = row*cols + col;
			}
		}
		return coo(rows, cols, indices, val);
	}
	
	/**
	 * Value i is placed at flattened position i, so val is read in row-major order.
	 */
	public static MDOMatrix dense(int rows, int cols, double[] val) {
		int [] indices = new int[val.length];
		for(int i = 0; i < indices.length; i++) {
			indices[i] = i;
		}
		return coo(rows, cols, indices, val);
	}
	
	/**
	 * Has no stored entries and null arrays, so index(int) and data(int) must not be called on it.
	 */
	public static MDOMatrix zero(int rows, int cols) {
		return new MDOMatrix(rows, cols, 0, 0, null, null);
	}
	
	public static MDOMatrix ones(int rows, int cols) {
		return full(rows, cols, 1.0);
	}
	
	public static MDOMatrix full(int rows, int cols, double val) {
		double[] data = new double[rows * cols];
		for (int i = 0; i < rows * cols; i++) {
			data[i] = val;
		}
		return dense(rows, cols, data);
	}
	
	public static MDOMatrix identity(int size) {
		int[] indices = new int[size];
		double[] data = new double[size];
		for (int i = 0; i < size; i++) {
			// Diagonal element i sits at flattened position i*size + i.
			indices[i] = i * size + i;
			data[i] = 1.0;
		}
		return coo(size, size, indices, data);
	}
	
	/**
	 * Picks which of total items to print. Past maxRows, it keeps the first and last maxRows/2 and
	 * puts a -1 marker between them. For total 25 and maxRows 10 it gives 0..4, -1, 20..24.
	 */
	private static void sample(int total, int maxRows, List<Integer> list) {
		final int midRow = maxRows / 2;
		if (total <= maxRows) {
			for (int i = 0; i < total; i++)
				list.add(i);
		} else {
			for (int i = 0; i < midRow; i++)
				list.add(i);
			list.add(-1);
			for (int i = total - midRow; i < total; i++)
				list.add(i);
		}
	}
	
	/**
	 * A value at least width long is returned unpadded.
	 */
	private static String lPad(int width, String value) {
		StringBuilder buffer = new StringBuilder();
		for(int i = 0; i < width - value.length(); i++)
			buffer.append(" ");
		buffer.append(value);
		return buffer.toString();
	}
	
	@Override
	public String toString() {
		final int midRow = 10;
		final int midCol = 6;
		StringBuilder buffer = new StringBuilder();
		
		buffer.append("MDOMatrix(" + rows + ", " + cols + ")\n");
		buffer.append("[");
		
		// The grid branch runs only when the stored count equals rows*cols. It scatters the values
		// into a dense array before sampling rows and columns.
		if (nzs == rows * cols) {
			double[] dense = new double[rows * cols];
			for (int k = 0; k < nzs; k++)
				dense[index(k)] = data(k);
			List<Integer> rowList = new ArrayList<>();
			sample(rows, midRow, rowList);
			List<Integer> colList = new ArrayList<>();
			sample(cols, midCol, colList);

			// Column widths are measured over the sampled rows only, so that the printed columns
			// line up.
			int[] maxWidth = new int[colList.size()];
			Arrays.fill(maxWidth, -1);
			for (int i = 0; i < rowList.size(); i++) {
				int row = rowList.get(i);
				if (row == -2)
					break;
				if (row < 0)
					continue;
				for (int j = 0; j < colList.size(); j++) {
					int col = colList.get(j);
					if (col == -2)
						break;
					if (col < 0)
						continue;
					
					int width = String.valueOf(dense[row * cols + col]).length();
					maxWidth[j] = Math.max(maxWidth[j], width);
				}
			}

			for (int i = 0; i < rowList.size(); i++) {
				buffer.append("\n");
				int row = rowList.get(i);
				// The -1 marker from sample becomes an ellipsis row.
				if (row < 0) {
					buffer.append("    ...,\n");
				} else {
					buffer.append("    [");
					for (int j = 0; j < colList.size(); j++) {
						if (j != 0)
							buffer.append(", ");

						int col = colList.get(j);
						if (col < 0) {
							buffer.append("...");
						} else {
							buffer.append(lPad(maxWidth[j], String.valueOf(dense[row * cols + col])));
						}
					}
					buffer.append("]");
					if (i != rowList.size() - 1)
						buffer.append(",");
				}
			}
			buffer.append("\n");
		} else {
			// This branch samples stored entries, not rows. It recovers row and column from the
			// flattened position by division and remainder by cols.
			List<Integer> nzList = new ArrayList<>();
			sample(nzs, midRow, nzList);

			int maxRowWidth = -1;
			int maxColWidth = -1;
			int maxValWidth = -1;
			for(int i = 0; i < nzList.size(); i++) {
				int nz = nzList.get(i);
				if(nz < 0)
					continue;
				
				int row = index(nz) / cols;
				int col = index(nz) % cols;
				double val = data(nz);
				
				int rowWidth = String.valueOf(row).length();
				int colWidth = String.valueOf(col).length();
				int valWidth = String.valueOf(val).length();
				maxRowWidth = Math.max(maxRowWidth, rowWidth);
				maxColWidth = Math.max(maxColWidth, colWidth);
				maxValWidth = Math.max(maxValWidth, valWidth);
			}
			
			buffer.append("\n");
			for(int i = 0; i < nzList.size(); i++) {
				int index = nzList.get(i);
				if (index < 0) {
					buffer.append("    ...\n");
				}
				else {
					int row = index(index) / cols;
					int col = index(index) % cols;
					double val = data(index);

					buffer.append("    (");
					buffer.append(lPad(maxRowWidth, String.valueOf(row)));
					buffer.append(", ");
					buffer.append(lPad(maxColWidth, String.valueOf(col)));
					buffer.append(") = ");
					buffer.append(lPad(maxValWidth, String.valueOf(val)));
					buffer.append("\n");
				}
			}
		}
		buffer.append("]");
		return buffer.toString();
	}
}
