/*
 * Holds a sparse matrix as two parallel arrays, each entry's row-major position row * cols + col
 * and its value, read from a starting offset. The static factories turn row/column pairs, CSR,
 * CSC, dense arrays, constant fills and identity into that flat form, and all end in the
 * constructor, most through coo. toString decodes positions back to rows and columns and prints a
 * grid when the entry count equals rows * cols, or else a list of "(row, col) = value" lines,
 * eliding middles via sample and aligning columns via lPad.
 */
package com.alibaba.damo.mindopt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MDOMatrix {
    int rows;
    int cols;

    /**
     * nzs is the number of stored entries; offset is where they start inside indices and data.
     */
    int nzs;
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
     * i counts from the first stored entry, so offset is added before reading the arrays.
     */
    public int index(int i) {
        return indices[offset + i];
    }

    public double data(int i) {
        return data[offset + i];
    }

    public static MDOMatrix coo(int rows, int cols, int[] indices, double[] data) {
        // The entry count is taken from indices.length and the offset is 0.
        return new MDOMatrix(rows, cols, indices.length, 0, indices, data);
    }

    public static MDOMatrix coo(int rows, int cols, int[] rowIndices, int[] colIndices, double[] data) {
        int[] indices = new int[rowIndices.length];
        for (int i = 0; i < indices.length; ++i) {
            // Flattens each pair row-major: with cols = 4, row 1 and column 2 become 6.
            indices[i] = rowIndices[i] * cols + colIndices[i];
        }
        return coo(rows, cols, indices, data);
    }

    public static MDOMatrix csr(int rows, int cols, int[] ptr, int[] ind, double[] data) {
        int[] indices = new int[ind.length];
        for (int i = 0; i < ptr.length; ++i) {
            // ptr holds one start per row and the last row runs to the end of ind; with ptr {0, 2}
            // and ind {1, 3, 0}, row 0 owns entries 0 and 1 and row 1 owns entry 2, stored at 1 *
            // cols + 0.
            int end = i == ptr.length - 1 ? ind.length : ptr[i + 1];
            for (int j = ptr[i]; j < end; ++j) {
                indices[j] = i * cols + ind[j];
            }
        }
        return coo(rows, cols, indices, data);
    }

    public static MDOMatrix csc(int rows, int cols, int[] ptr, int[] ind, double[] data) {
        int[] indices = new int[ind.length];
        for (int j = 0; j < ptr.length; ++j) {
            int end = j == ptr.length - 1 ? ind.length : ptr[j + 1];
            for (int i = ptr[j]; i < end; ++i) {
                // Here ptr starts each column and ind holds row numbers, so entry i lands at
                // ind[i] * cols + j while keeping its input order.
                indices[i] = ind[i] * cols + j;
            }
        }
        return coo(rows, cols, indices, data);
    }

    public static MDOMatrix dense(int rows, int cols, double[] data) {
        int[] indices = new int[data.length];
        // Values are taken in row-major order, so entry i sits at position i.
        for (int i = 0; i < indices.length; ++i)
            indices[i] = i;
        return coo(rows, cols, indices, data);
    }

    public static MDOMatrix zero(int rows, int cols) {
        // No entries and null arrays; toString still works because every loop over stored entries
        // runs zero times.
        return new MDOMatrix(rows, cols, 0, 0, null, null);
    }

    public static MDOMatrix ones(int rows, int cols) {
        return full(rows, cols, 1.0);
    }

    public static MDOMatrix full(int rows, int cols, double value) {
        double[] data = new double[rows * cols];
        for (int i = 0; i < rows * cols; ++i)
            data[i] = value;
        return dense(rows, cols, data);
    }

    public static MDOMatrix identity(int n) {
        int[] indices = new int[n];
        double[] data = new double[n];
        for (int i = 0; i < n; ++i) {
            // Diagonal entries sit at i * n + i, so n = 3 gives positions 0, 4 and 8.
            indices[i] = i * n + i;
            data[i] = 1.0;
        }
        return coo(n, n, indices, data);
    }

    // Collects the first and last details/2 positions, with -1 marking the elided middle.
    private static void sample(int size, final int details, List<Integer> res) {
        // With details 10 and size 25 the list is 0 to 4, then -1, then 20 to 24; a size up to 10
        // lists every position.
        final int half = details / 2;
        if (size <= details) {
            for (int i = 0; i < size; ++i)
                res.add(i);
        } else {
            for (int i = 0; i < half; ++i)
                res.add(i);
            res.add(-1);
            for (int i = size - half; i < size; ++i)
                res.add(i);
        }
    }

    private static String lPad(int len, String s) {
        StringBuilder sb = new StringBuilder();
        // Pads only when s is shorter than len, so a longer string is returned unchanged.
        for (int i = 0; i < len - s.length(); ++i)
            sb.append(" ");
        sb.append(s);
        return sb.toString();
    }

    @Override
    public String toString() {
        final int rowSamples = 10;
        final int colSamples = 6; // only valid for dense matrix

        StringBuilder sb = new StringBuilder();

        sb.append("MDOMatrix(" + rows + ", " + cols + ")\n");
        sb.append("[");

        // A matrix whose entry count equals rows * cols is printed as a grid, after its entries
        // are scattered into a dense row-major array.
        if (nzs == rows * cols) {
            double[] dense = new double[rows * cols];
            for (int k = 0; k < nzs; k++)
                dense[index(k)] = data(k);
            List<Integer> detailedRows = new ArrayList<>();
            sample(rows, rowSamples, detailedRows);
            List<Integer> detailedCols = new ArrayList<>();
            sample(cols, colSamples, detailedCols);

            // Each sampled column's width starts at -1 and grows to its longest printed value over
            // the sampled rows, so columns line up; the elided column slot keeps -1 and prints
            // "..." instead.
            int[] maxWidths = new int[detailedCols.size()];
            Arrays.fill(maxWidths, -1);
            for (int i = 0; i < detailedRows.size(); ++i) {
                int r = detailedRows.get(i);
                if (r == -2)
                    break;
                if (r < 0)
                    continue;
                
                for (int j = 0; j < detailedCols.size(); ++j) {
                    int c = detailedCols.get(j);
                    if (c == -2)
                        break;
                    if (c < 0) 
                        continue;

                    int len = String.valueOf(dense[r * cols + c]).length();
                    maxWidths[j] = Math.max(maxWidths[j], len);
                }
            }

            for (int i = 0; i < detailedRows.size(); ++i) {
                sb.append("\n");
                int r = detailedRows.get(i);

                // A -1 row marker prints one ellipsis line in place of all hidden rows.
                if (r < 0) {
                    sb.append("    ...,\n");
                    continue;
                }

                sb.append("    [");
                for (int j = 0; j < detailedCols.size(); ++j) {
                    if (j != 0)
                        sb.append(", ");

                    int c = detailedCols.get(j);
                    if (c < 0) {
                        sb.append("...");
                    } else {
                        sb.append(lPad(maxWidths[j], String.valueOf(dense[r * cols + c])));
                    }
                }
                sb.append("]");

                if (i != detailedRows.size() - 1)
                    sb.append(",");
            }
            sb.append("\n");

        } else {
            List<Integer> detailed = new ArrayList<>();
            // Sampling here runs over stored entries rather than rows, so at most 10 entries are
            // shown, in stored order.
            sample(nzs, rowSamples, detailed);

            // Widths are measured only over the entries that will be printed, so row, column and
            // value each align.
            int maxleni = -1, maxlenj = -1, maxlenv = -1;
            for (int k = 0; k < detailed.size(); ++k) {
                int pos = detailed.get(k);
                if (pos < 0)
                    continue;

                // Decodes the flat position: with cols = 4, position 6 gives row 1, column 2.
                int i = index(pos) / cols, j = index(pos) % cols;
                double v = data(pos);
                int leni = String.valueOf(i).length();
                int lenj = String.valueOf(j).length();
                int lenv = String.valueOf(v).length();

                maxleni = Math.max(maxleni, leni);
                maxlenj = Math.max(maxlenj, lenj);
                maxlenv = Math.max(maxlenv, lenv);
            }

            sb.append("\n");
            for (int k = 0; k < detailed.size(); ++k) {
                int pos = detailed.get(k);
                if (pos < 0) {
                    sb.append("    ...\n");
                    continue;
                }

                int i = index(pos) / cols, j = index(pos) % cols;
                double v = data(pos);

                sb.append("    (");
                sb.append(lPad(maxleni, String.valueOf(i)));
                sb.append(", ");
                sb.append(lPad(maxlenj, String.valueOf(j)));
                sb.append(") = ");
                sb.append(lPad(maxlenv, String.valueOf(v)));
                sb.append("\n");
            }
        }
        sb.append("]");

        return sb.toString();
    }
}
