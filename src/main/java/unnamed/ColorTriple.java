package unnamed;

/** Per-cell data of map file versions 0 and 2 (bits 8-13 and 14-15 of the stored char). */
final class ColorTriple {
    byte red;
    byte green;
}
