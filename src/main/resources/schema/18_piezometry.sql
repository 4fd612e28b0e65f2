-- Piezometry: the piezometers and their raw chronicles, as the export journal reads them
CREATE TABLE piezometres (
  codepiezometre INTEGER,
  codebss VARCHAR,
  nom VARCHAR,
  codecommune VARCHAR
);
CREATE TABLE chroniques_brutes (
  codepiezometre INTEGER,
  typeid INTEGER,
  datemesure TIMESTAMP
);
