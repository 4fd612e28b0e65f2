-- IAEau: generic measures, the models of the stations and their calculated chronicles
CREATE TABLE mesures_generiques (
  typeobjet INTEGER,
  idobjet INTEGER,
  typemesure INTEGER,
  datemesure TIMESTAMP,
  valeurmesure DOUBLE PRECISION,
  valeurstr VARCHAR,
  pointinitial INTEGER,
  datemaj TIMESTAMP,
  loginmaj VARCHAR,
  valeur2 DOUBLE PRECISION,
  valeurstr2 VARCHAR,
  valeur3 DOUBLE PRECISION,
  valeur4 DOUBLE PRECISION,
  valeur5 DOUBLE PRECISION,
  valeur6 DOUBLE PRECISION,
  valeur7 DOUBLE PRECISION,
  valeur8 DOUBLE PRECISION,
  valeur9 DOUBLE PRECISION,
  valeur10 DOUBLE PRECISION
);
CREATE TABLE piezometres_modeles (
  codepiezometre INTEGER,
  idmodele INTEGER,
  typemodele VARCHAR,
  typeid INTEGER,
  nom VARCHAR,
  codestatut INTEGER,
  recalculauto BOOLEAN,
  datecreation TIMESTAMP,
  datemaj TIMESTAMP,
  loginmaj VARCHAR,
  parametres VARCHAR,
  objectif INTEGER,
  horizon INTEGER,
  indiceconfiance DOUBLE PRECISION,
  datecalcul TIMESTAMP,
  couleur VARCHAR,
  pardefaut BOOLEAN,
  idscenario INTEGER,
  annescenario INTEGER,
  afficherdashboard BOOLEAN,
  affichersituation BOOLEAN,
  afficheralerte BOOLEAN,
  jobexecutionid BIGINT,
  codechaine VARCHAR
);
CREATE TABLE station_hydro_modeles (LIKE piezometres_modeles);
ALTER TABLE station_hydro_modeles RENAME COLUMN codepiezometre TO codestation;
CREATE TABLE pluviometres_modeles (LIKE piezometres_modeles);
ALTER TABLE pluviometres_modeles RENAME COLUMN codepiezometre TO codepluviometre;
CREATE TABLE chroniques_calcul (
  codepiezometre INTEGER,
  typeid INTEGER,
  datemesure TIMESTAMP,
  valeur DOUBLE PRECISION,
  pointinitial INTEGER,
  datecreation TIMESTAMP,
  idmodele INTEGER,
  idindicateur INTEGER,
  incertitudemin DOUBLE PRECISION,
  incertitudemax DOUBLE PRECISION,
  classe INTEGER,
  tendance INTEGER,
  nomseuil VARCHAR,
  valeurseuil DOUBLE PRECISION,
  commentaire VARCHAR
);
CREATE TABLE chroniques_hydro_calcul (LIKE chroniques_calcul);
ALTER TABLE chroniques_hydro_calcul RENAME COLUMN codepiezometre TO codestation;
CREATE TABLE chroniques_pluvio_calcul (LIKE chroniques_calcul);
ALTER TABLE chroniques_pluvio_calcul RENAME COLUMN codepiezometre TO codepluviometre;
CREATE TABLE chroniques_qualito_calcul (LIKE chroniques_calcul);
ALTER TABLE chroniques_qualito_calcul RENAME COLUMN codepiezometre TO codequalitometre;
