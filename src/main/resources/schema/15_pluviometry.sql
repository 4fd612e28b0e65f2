-- Pluviometry: the pluviometers, their chronicles and events
CREATE TABLE pluviometres (
  codepluviometre INTEGER, nom VARCHAR, datecreation TIMESTAMP, datefermeture TIMESTAMP, x DOUBLE PRECISION, y DOUBLE PRECISION,
  typeprojection INTEGER, altitude DOUBLE PRECISION, expressionmesure INTEGER, commentaires VARCHAR, codecommune VARCHAR,
  codecontact INTEGER, identifiant VARCHAR, adresse VARCHAR, codepays VARCHAR, codequalitointer VARCHAR, jobexecutionid INTEGER,
  loginmaj VARCHAR, datemaj TIMESTAMP, codecommunedeclaration VARCHAR, nbtournees INTEGER
);
CREATE TABLE chroniques_pluvio (
  codepluviometre INTEGER, typeid INTEGER, datemesure TIMESTAMP, valeurmesure DOUBLE PRECISION,
  valeurmesurecorrigee DOUBLE PRECISION, modemesure INTEGER, statutmesure INTEGER, qualificationmesure INTEGER, naturemesure VARCHAR,
  pointinitial INTEGER, coderesponsablevalidation INTEGER, codegestionnaire INTEGER, codeproducteur INTEGER, jobexecutionid INTEGER,
  datecreation TIMESTAMP, datemaj TIMESTAMP, loginmaj VARCHAR
);
CREATE TABLE chroniques_pluvio_suppr (LIKE chroniques_pluvio);
CREATE TABLE evenements_pluvio (
  codepluviometre INTEGER, numero INTEGER, dateevenement TIMESTAMP, volt DOUBLE PRECISION, nc DOUBLE PRECISION, commentaires VARCHAR,
  chgtpiles VARCHAR, graphique VARCHAR, exportbanque VARCHAR, type VARCHAR, probleme VARCHAR, solution VARCHAR,
  heureevenement TIMESTAMP, razstation VARCHAR, valeurcalee DOUBLE PRECISION, temperaturesonde DOUBLE PRECISION,
  temperaturecentrale DOUBLE PRECISION, codecontact INTEGER, datecloture TIMESTAMP, codecampagne INTEGER, datemaj TIMESTAMP,
  loginmaj VARCHAR, params VARCHAR, datedebut TIMESTAMP, datefin TIMESTAMP, downloaddata BOOLEAN, majalimtransmission BOOLEAN,
  testtransmission BOOLEAN, majrecalibration BOOLEAN, majalimentationcapteur BOOLEAN, dateremplacementpiletransmission TIMESTAMP,
  voltcapteur DOUBLE PRECISION, dateremplacementpilecapteur TIMESTAMP, dessicantremplace BOOLEAN, jointstorriquesremplaces BOOLEAN,
  majfirmware BOOLEAN
);
