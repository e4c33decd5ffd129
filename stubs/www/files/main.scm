main script 2.00
