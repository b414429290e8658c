package com.obvora.drlogic;

public class TileArrangement {

	final Tile[][] tiles;
	public int iAnswer;
	final int iTemp[];

	TileArrangement() {
		tiles = new Tile[3][3];
		iTemp = new int[9];

		for (int j = 0 ; j < 3; ++j) {
			for (int i = 0 ; i < 3; ++i) {
				tiles[i][j] = new Tile();
			}
		}
	}

	void init() {
		int i;

		// Clear the array which indicates what color&shape of tiles are not
		// used.
		for (i = 0; i < 9; ++i)
			iTemp[i] = -1;
		for (i = 0; i < 9; ++i) {
			tiles[i % 3][i / 3].iColor = -1;
			tiles[i % 3][i / 3].iShape = -1;
		}
	}

	void set(int iAnswer) {
		// Calculate 9 pieces' positions.
		int i, j;

		this.iAnswer = iAnswer;

		for (i = 0; i < 9; ++i) {
			iTemp[i] = -1;
		}
		for (i = 0; i < 9; ++i) {
			j = 9 - i;
			int p = iAnswer % j;
			iAnswer /= j;

			for (int k = 0; k <= p; ++k) {
				if (iTemp[k] > -1)
					p++;
			}
			iTemp[p] = i;
		}

		// Set the array for display and checking the answer.
		for (i = 0; i < 9; ++i) {
			int x = iTemp[i];
			tiles[i % 3][i / 3].iColor = x % 3;
			tiles[i % 3][i / 3].iShape = x / 3;
		}
	}
}
