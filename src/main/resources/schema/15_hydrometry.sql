-- Hydrometry: the hydrometric stations, their observations, chronicles and events
CREATE TABLE stations_hydro (
  codestation DOUBLE PRECISION, codehydro VARCHAR, nom VARCHAR, typestation DOUBLE PRECISION, datecreation TIMESTAMP,
  datefermeture TIMESTAMP, x DOUBLE PRECISION, y DOUBLE PRECISION, typeprojection DOUBLE PRECISION, altitude DOUBLE PRECISION,
  commentaires VARCHAR, codecommune VARCHAR, codecontact DOUBLE PRECISION, localisation VARCHAR, codebassinversant DOUBLE PRECISION,
  nomcourseau VARCHAR, codebassinversant2 DOUBLE PRECISION, pk DOUBLE PRECISION, superficiebv DOUBLE PRECISION, ponctuel VARCHAR,
  calculhydro VARCHAR, codepays VARCHAR, codequalitointer VARCHAR, loginmaj VARCHAR, datemaj TIMESTAMP, typepointeau INTEGER,
  natureobjethydro INTEGER, codecommunedeclaration VARCHAR, jobexecutionid INTEGER, nbtournees INTEGER
);
CREATE TABLE hydro_observations (
  codestation INTEGER, dateobservation TIMESTAMP, typeobservation INTEGER, codeobservation VARCHAR, commentaire VARCHAR,
  loginmaj VARCHAR, datemaj TIMESTAMP
);
CREATE TABLE chroniques_hydro (
  codestation INTEGER, typeid INTEGER, datemesure TIMESTAMP, valeurmesure DOUBLE PRECISION, valeurmesurecorrigee DOUBLE PRECISION,
  modemesure INTEGER, statutmesure INTEGER, qualificationmesure INTEGER, naturemesure VARCHAR, pointinitial INTEGER,
  coderesponsablevalidation INTEGER, codegestionnaire INTEGER, codeproducteur INTEGER, jobexecutionid INTEGER, datecreation TIMESTAMP,
  datemaj TIMESTAMP, loginmaj VARCHAR
);
CREATE TABLE chroniques_hydro_suppr (LIKE chroniques_hydro);
CREATE TABLE evenements_hydro (
  codestation DOUBLE PRECISION, numero DOUBLE PRECISION, dateevenement TIMESTAMP, volt DOUBLE PRECISION, commentaires VARCHAR,
  chgtpiles VARCHAR, graphique VARCHAR, exportbanque VARCHAR, type VARCHAR, probleme VARCHAR, solution VARCHAR,
  heureevenement TIMESTAMP, razstation VARCHAR, valeurcalee DOUBLE PRECISION, temperaturesonde DOUBLE PRECISION,
  temperaturecentrale DOUBLE PRECISION, codecontact INTEGER, ns DOUBLE PRECISION, nc DOUBLE PRECISION, datecloture TIMESTAMP,
  codecampagne INTEGER, loginmaj VARCHAR, datemaj TIMESTAMP, datedebut TIMESTAMP, datefin TIMESTAMP, jobexecutionid BIGINT
);
